/*
 * Builds the pre sample picker with five fixed options at indices 0 to 4: off, 3 s, 5 s, 10 s and
 * unlimited. It always uses a single layout and has no dialog variant, then calls bindOptions.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

/**
 * Pre sample selection
 *
 */

public class PreSampleSelectionFragment extends AbstractSelectionFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fill array resources
        optionCount = 5;

        // Text and layout ids share an index, so option i's check text and row stay paired.
        optionTextIds[0] = R.id.tv_check_pre_sample_off;
        optionTextIds[1] = R.id.tv_check_pre_sample_3s;
        optionTextIds[2] = R.id.tv_check_pre_sample_5s;
        optionTextIds[3] = R.id.tv_check_pre_sample_10s;
        optionTextIds[4] = R.id.tv_check_pre_sample_unlimited;

        optionLayoutIds[0] = R.id.layout_selection_pre_sample_off;
        optionLayoutIds[1] = R.id.layout_selection_pre_sample_3s;
        optionLayoutIds[2] = R.id.layout_selection_pre_sample_5s;
        optionLayoutIds[3] = R.id.layout_selection_pre_sample_10s;
        optionLayoutIds[4] = R.id.layout_selection_pre_sample_unlimited;

        rootView = inflater.inflate(R.layout.fragment_selection_pre_sample, container, false);

        // Runs after optionCount, both arrays and rootView are set.
        bindOptions();

        return rootView;
    }
}
