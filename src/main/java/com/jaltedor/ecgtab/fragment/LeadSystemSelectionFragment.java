/*
 * Builds the lead system picker with seven fixed options at indices 0 to 6: the ls_9 and ls_12
 * rows, three ls_15 rows and two ls_18 rows. optionCount and the arrays are filled before the
 * layout is inflated, and bindOptions is called last.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

/**
 * Lead system selection fragment
 *
 */

public class LeadSystemSelectionFragment extends AbstractSelectionFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fill array resources
        optionCount = 7;

        // Text and layout ids share an index, so option i's check text and row stay paired.
        optionTextIds[0] = R.id.tv_check_ls_9;
        optionTextIds[1] = R.id.tv_check_ls_12;
        optionTextIds[2] = R.id.tv_check_ls_15_1;
        optionTextIds[3] = R.id.tv_check_ls_15_2;
        optionTextIds[4] = R.id.tv_check_ls_15_3;
        optionTextIds[5] = R.id.tv_check_ls_18_1;
        optionTextIds[6] = R.id.tv_check_ls_18_2;

        optionLayoutIds[0] = R.id.layout_selection_ls_9;
        optionLayoutIds[1] = R.id.layout_selection_ls_12;
        optionLayoutIds[2] = R.id.layout_selection_ls_15_1;
        optionLayoutIds[3] = R.id.layout_selection_ls_15_2;
        optionLayoutIds[4] = R.id.layout_selection_ls_15_3;
        optionLayoutIds[5] = R.id.layout_selection_ls_18_1;
        optionLayoutIds[6] = R.id.layout_selection_ls_18_2;

        rootView = inflater.inflate(R.layout.fragment_selection_lead_system, container, false);

        // Runs only after optionCount, both arrays and rootView are all set.
        bindOptions();

        return rootView;
    }
}
