/*
 * Fills count and three position-paired label and item IDs, inflates the color layout and calls
 * bindItems, in that order, so BaseSelectionFragment has both arrays and the view in place before
 * binding.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class DisplayColorSelectionFragment extends BaseSelectionFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Raising count needs a matching labelIds and itemIds entry at the new position.
        count = 3;
        labelIds[0] = R.id.tv_check_display_color_1;
        labelIds[1] = R.id.tv_check_display_color_2;
        labelIds[2] = R.id.tv_check_display_color_3;
        itemIds[0] = R.id.layout_selection_display_color_1;
        itemIds[1] = R.id.layout_selection_display_color_2;
        itemIds[2] = R.id.layout_selection_display_color_3;

        view = inflater.inflate(R.layout.fragment_selection_display_color, null);

        bindItems();

        return view;
    }
}
