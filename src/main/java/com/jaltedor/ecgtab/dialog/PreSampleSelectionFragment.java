/*
 * Sets up five pre-sample rows, off, 3s, 5s, 10s and unlimited, inflates a single fixed layout and
 * calls bindItems, with no dialog variant.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class PreSampleSelectionFragment extends BaseSelectionFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Both arrays use the same order, so index 4 is the unlimited row in each.
        count = 5;
        labelIds[0] = R.id.tv_check_pre_sample_off;
        labelIds[1] = R.id.tv_check_pre_sample_3s;
        labelIds[2] = R.id.tv_check_pre_sample_5s;
        labelIds[3] = R.id.tv_check_pre_sample_10s;
        labelIds[4] = R.id.tv_check_pre_sample_unlimited;

        itemIds[0] = R.id.layout_selection_pre_sample_off;
        itemIds[1] = R.id.layout_selection_pre_sample_3s;
        itemIds[2] = R.id.layout_selection_pre_sample_5s;
        itemIds[3] = R.id.layout_selection_pre_sample_10s;
        itemIds[4] = R.id.layout_selection_pre_sample_unlimited;

        // bindItems is called only after the arrays are filled and the view is inflated.
        view = inflater.inflate(R.layout.fragment_selection_pre_sample, null);
        bindItems();
        return view;
    }

}
