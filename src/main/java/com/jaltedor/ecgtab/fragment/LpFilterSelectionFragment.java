/*
 * Builds the low-pass filter picker with four options at indices 0 to 3: off, then the 75, 100 and
 * 150 Hz rows. It chooses between a dialog layout and a regular layout using the flag that
 * loadDialogFlag sets.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

/**
 * Low-pass filter selection fragment
 *
 */

public class LpFilterSelectionFragment extends AbstractSelectionFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fill array resources
        optionCount = 4;

        optionTextIds[0] = R.id.tv_check_lp_off;
        optionTextIds[1] = R.id.tv_check_lp_75hz;
        optionTextIds[2] = R.id.tv_check_lp_100hz;
        optionTextIds[3] = R.id.tv_check_lp_150hz;

        optionLayoutIds[0] = R.id.layout_selection_lp_off;
        optionLayoutIds[1] = R.id.layout_selection_lp_75hz;
        optionLayoutIds[2] = R.id.layout_selection_lp_100hz;
        optionLayoutIds[3] = R.id.layout_selection_lp_150hz;

        // Sets isDialog, so it must run before the layout choice below. Both layouts are then used
        // with the same four pairs of ids.
        loadDialogFlag();

        if (isDialog) {
            rootView = inflater.inflate(R.layout.fragment_dialog_selection_lp_filter, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_selection_lp_filter, container, false);
        }

        // Called after inflation, with optionCount and the arrays already filled.
        bindOptions();

        return rootView;
    }
}
