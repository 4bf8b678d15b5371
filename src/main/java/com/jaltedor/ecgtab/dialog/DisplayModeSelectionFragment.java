/*
 * Offers seven display layouts through BaseSelectionFragment: each position in labelIds pairs with
 * the same position in itemIds, and bindItems runs only after both arrays and the inflated view
 * are in place. Unlike the data-format screen there is a single layout and no row is ever hidden.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class DisplayModeSelectionFragment extends BaseSelectionFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Positions run 0 to 6 in the order written here; adding a layout means adding both IDs at
        // index 7 and raising count.
        count = 7;
        labelIds[0] = R.id.tv_check_display_12x1;
        labelIds[1] = R.id.tv_check_display_6x2;
        labelIds[2] = R.id.tv_check_display_6x2_1r;
        labelIds[3] = R.id.tv_check_display_3x4;
        labelIds[4] = R.id.tv_check_display_3x4_1r;
        labelIds[5] = R.id.tv_check_display_3x4_3r;
        labelIds[6] = R.id.tv_check_display_1r;
        itemIds[0] = R.id.layout_selection_display_12x1;
        itemIds[1] = R.id.layout_selection_display_6x2;
        itemIds[2] = R.id.layout_selection_display_6x2_1r;
        itemIds[3] = R.id.layout_selection_display_3x4;
        itemIds[4] = R.id.layout_selection_display_3x4_1r;
        itemIds[5] = R.id.layout_selection_display_3x4_3r;
        itemIds[6] = R.id.layout_selection_display_1r;

        view = inflater.inflate(R.layout.fragment_selection_display_mode, null);

        bindItems();

        return view;
    }
}
