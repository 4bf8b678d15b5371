/*
 * Offers six speed choices as a BaseSelectionFragment list, at indices 0 to 5 in the order of the
 * ids. When the IsCommon argument is true, the first three rows and their gaps are hidden, leaving
 * the 12p5, 25 and 50 rows. Positions keep their full-list numbering, so a pick from the short
 * list still returns 3, 4 or 5.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class SpeedSelectionFragment extends BaseSelectionFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        count = 6;
        labelIds[0] = R.id.tv_check_speed_5;
        labelIds[1] = R.id.tv_check_speed_6p25;
        labelIds[2] = R.id.tv_check_speed_10;
        labelIds[3] = R.id.tv_check_speed_12p5;
        labelIds[4] = R.id.tv_check_speed_25;
        labelIds[5] = R.id.tv_check_speed_50;

        itemIds[0] = R.id.layout_selection_speed_5;
        itemIds[1] = R.id.layout_selection_speed_6p25;
        itemIds[2] = R.id.layout_selection_speed_10;
        itemIds[3] = R.id.layout_selection_speed_12p5;
        itemIds[4] = R.id.layout_selection_speed_25;
        itemIds[5] = R.id.layout_selection_speed_50;

        view = inflater.inflate(R.layout.fragment_selection_speed, null);
        // This is read after inflate because hiding rows needs view. The hidden rows still get
        // listeners in bindItems but cannot be tapped while GONE.
        loadCommonFlag();

        int visibility = isCommon ? View.GONE : View.VISIBLE;
        view.findViewById(R.id.view_gap_speed_5).setVisibility(visibility);
        view.findViewById(R.id.layout_selection_speed_5).setVisibility(visibility);
        view.findViewById(R.id.view_gap_speed_6p25).setVisibility(visibility);
        view.findViewById(R.id.layout_selection_speed_6p25).setVisibility(visibility);
        view.findViewById(R.id.view_gap_speed_10).setVisibility(visibility);
        view.findViewById(R.id.layout_selection_speed_10).setVisibility(visibility);

        bindItems();

        return view;
    }
}
