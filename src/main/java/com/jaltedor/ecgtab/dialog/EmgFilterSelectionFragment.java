/*
 * Fills the inherited count and two id arrays for seven filter rows, picks a dialog or full-screen
 * layout from the inherited dialog flag, inflates it and then calls bindItems.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class EmgFilterSelectionFragment extends BaseSelectionFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Each index pairs a label id with its row id across the two arrays, and count gives how
        // many slots, 0 to 6, are filled.
        count = 7;
        labelIds[0] = R.id.tv_check_emg_off;
        labelIds[1] = R.id.tv_check_emg_20hz;
        labelIds[2] = R.id.tv_check_emg_25hz;
        labelIds[3] = R.id.tv_check_emg_30hz;
        labelIds[4] = R.id.tv_check_emg_35hz;
        labelIds[5] = R.id.tv_check_emg_40hz;
        labelIds[6] = R.id.tv_check_emg_45hz;

        itemIds[0] = R.id.layout_selection_emg_off;
        itemIds[1] = R.id.layout_selection_emg_20hz;
        itemIds[2] = R.id.layout_selection_emg_25hz;
        itemIds[3] = R.id.layout_selection_emg_30hz;
        itemIds[4] = R.id.layout_selection_emg_35hz;
        itemIds[5] = R.id.layout_selection_emg_40hz;
        itemIds[6] = R.id.layout_selection_emg_45hz;

        // Must run before the layout is chosen, because isDialog is read on the next line.
        loadDialogFlag();
        int layoutId = isDialog ? R.layout.fragment_dialog_selection_emg_filter :
                R.layout.fragment_selection_emg_filter;
        view = inflater.inflate(layoutId, null);
        bindItems();
        return view;
    }

}
