/*
 * Shows a chooser with export and print rows, plus a get-report row only when
 * ECG_Main_Activity.isZkys is set, inside an ExportDialogFragment. Tapping a row stores its
 * position in selectedIndex and at once calls finish(true) on the host given through setHost, so
 * the dialog's OK button is switched off while this page is shown. setHost must be called before
 * any click reaches onClick.
 */
package com.jaltedor.ecgtab.dialog;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.R;
import common.util.log.Logger;

public class ExportOrPrintFragment extends Fragment implements View.OnClickListener {

    private View rootView = null;
    private ExportDialogFragment host = null;
    /**
     * 0 for export, 1 for print, 2 for get report.
     */
    protected int selectedIndex;

    protected void setHost(ExportDialogFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Logger.e("ExportOrPrintContentFragment - button clicked.");
        if (v.getId() == R.id.layout_export_or_print_export) {
            // data export
            selectedIndex = 0;
        } else if (v.getId() == R.id.layout_export_or_print_print) {
            // image print
            selectedIndex = 1;
        } else if (v.getId() == R.id.layout_export_or_print_get_report) {
            // get report
            selectedIndex = 2;
        } else {
            // Clicks from any other view end here, leaving selectedIndex unchanged and the host
            // unfinished.
            return;
        }
        host.finish(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dialog_export_or_print, container, false);
        rootView.findViewById(R.id.layout_export_or_print_export).setOnClickListener(this);
        rootView.findViewById(R.id.layout_export_or_print_print).setOnClickListener(this);
        rootView.findViewById(R.id.layout_export_or_print_get_report).setOnClickListener(this);
        // The get-report row and its gap view are switched together, so the gap never shows
        // without its row.
        if (ECG_Main_Activity.isZkys) {
            rootView.findViewById(R.id.layout_export_or_print_get_report).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_gap_export_or_print_get_report).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.layout_export_or_print_get_report).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_gap_export_or_print_get_report).setVisibility(View.GONE);
        }
        // The cast requires this fragment to be a child of an ExportDialogFragment; OK is disabled
        // because a row tap, not OK, completes the choice.
        ExportDialogFragment parent = (ExportDialogFragment) getParentFragment();
        parent.setOkEnabled(false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
