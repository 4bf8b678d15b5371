/*
 * Builds the worklist filter view: two date pickers and a toggle group of four buttons, whose
 * listener shows the custom date rows only for the fourth button. The pickers and the group are
 * public fields, and view is package-private so ExamDateTypeListener can reach it. All of them are
 * null until onCreateView runs.
 */
package com.jaltedor.ecgtab.dialog;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.SettingsManager;

public class WorklistFilterFragment extends Fragment
{
    View view = null;
    public SettingsManager.ToggleGroup tabGroup = null;
    public DatePicker fromPicker = null;
    public DatePicker toPicker = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_dialog_worklist_filter, container, false);
        ((ExportDialogFragment) getParentFragment()).setOkEnabled(true);

        fromPicker = (DatePicker) view.findViewById(R.id.dp_worklist_exam_date_from);
        toPicker = (DatePicker) view.findViewById(R.id.dp_worklist_exam_date_to);

        // Buttons are bound in this order, so index 3 is tb_worklist_custom, the index
        // ExamDateTypeListener tests; the group starts on index 0.
        tabGroup = new SettingsManager.ToggleGroup();
        tabGroup.bindButtons(view, R.id.tb_worklist_today, R.id.tb_worklist_yesterday, R.id.tb_worklist_tomorrow, R.id.tb_worklist_custom);
        tabGroup.setListener(new ExamDateTypeListener(this));
        tabGroup.setCheckedIndex(0);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
}
