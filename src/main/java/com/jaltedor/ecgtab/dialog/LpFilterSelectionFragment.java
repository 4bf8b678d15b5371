/*
 * Sets up four low-pass filter rows whose ids end in off, 75hz, 100hz and 150hz, chooses the
 * dialog or full-screen layout from the inherited dialog flag, inflates it and calls bindItems.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class LpFilterSelectionFragment extends BaseSelectionFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        count = 4;
        labelIds[0] = R.id.tv_check_lp_off;
        labelIds[1] = R.id.tv_check_lp_75hz;
        labelIds[2] = R.id.tv_check_lp_100hz;
        labelIds[3] = R.id.tv_check_lp_150hz;

        itemIds[0] = R.id.layout_selection_lp_off;
        itemIds[1] = R.id.layout_selection_lp_75hz;
        itemIds[2] = R.id.layout_selection_lp_100hz;
        itemIds[3] = R.id.layout_selection_lp_150hz;

        // isDialog is only meaningful after this call, as the next line reads it.
        loadDialogFlag();
        int layoutId = isDialog ? R.layout.fragment_dialog_selection_lp_filter :
                R.layout.fragment_selection_lp_filter;
        view = inflater.inflate(layoutId, null);
        bindItems();
        return view;
    }

}
