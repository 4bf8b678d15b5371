/*
 * Builds the pacing selection with four options at indices 0 to 3: off, low, middle and high. It
 * inflates the fragment_diglog_selection_pace layout when loadDialogFlag sets isDialog, and the
 * regular layout otherwise. Only the regular layout can hide the off row, based on the static
 * ECG_Main_Activity.paceOffOption.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.R;

/**
 * Pace selection fragment
 *
 */

public class PaceSelectionFragment extends AbstractSelectionFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fill array resources
        optionCount = 4;

        optionTextIds[0] = R.id.tv_check_pace_off;
        optionTextIds[1] = R.id.tv_check_pace_low;
        optionTextIds[2] = R.id.tv_check_pace_middle;
        optionTextIds[3] = R.id.tv_check_pace_high;

        optionLayoutIds[0] = R.id.layout_selection_pace_off;
        optionLayoutIds[1] = R.id.layout_selection_pace_low;
        optionLayoutIds[2] = R.id.layout_selection_pace_middle;
        optionLayoutIds[3] = R.id.layout_selection_pace_high;

        // Sets isDialog, so it must come before the layout choice.
        loadDialogFlag();

        if (isDialog) {
            rootView = inflater.inflate(R.layout.fragment_diglog_selection_pace, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_selection_pace, container, false);
            // hide the "off" option when it is not allowed
            if (ECG_Main_Activity.paceOffOption == 0) {
                // With paceOffOption 0 the off row and its gap go GONE. optionCount still stays 4
                // and index 0 still holds the off ids; only the views are hidden.
                rootView.findViewById(R.id.layout_selection_pace_off).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_gap_selection_pace_off).setVisibility(View.GONE);
            }
        }

        // Called once the layout choice and any hiding are done.
        bindOptions();

        return rootView;
    }
}
