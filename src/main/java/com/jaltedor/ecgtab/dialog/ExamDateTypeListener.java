/*
 * Reacts to the worklist date toggle group. Index 3, the fourth button bound by
 * WorklistFilterFragment, shows the custom from and to rows and their gap; any other index hides
 * them with GONE so they take no space. The fragment's view must exist when this runs.
 */
package com.jaltedor.ecgtab.dialog;

import android.view.View;

import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.SettingsManager;

// WorklistFilterFragment
class ExamDateTypeListener implements SettingsManager.OnIndexSelectedListener
{
    final WorklistFilterFragment fragment;

    ExamDateTypeListener(WorklistFilterFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onIndexSelected(int index)
    {
        int visibility = (index == 3) ? View.VISIBLE : View.GONE;
        fragment.view.findViewById(R.id.layout_worklist_exam_date_custom_from).setVisibility(visibility);
        fragment.view.findViewById(R.id.layout_worklist_exam_date_custom_to).setVisibility(visibility);
        fragment.view.findViewById(R.id.view_worklist_exam_date_custom_gap).setVisibility(visibility);
    }
}
