/*
 * Lists nine gain rows for the inherited selection logic, then uses the inherited common flag to
 * hide six of them. With isCommon set, only the rows at positions 2, 3 and 6 of itemIds stay
 * visible; otherwise all nine are shown. The id arrays always hold all nine entries, so positions
 * do not shift when rows are hidden.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class GainSelectionFragment extends BaseSelectionFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // labelIds and itemIds are matched by position, from gain_1p25 at 0 to gain_agc at 8.
        count = 9;
        labelIds[0] = R.id.tv_check_gain_1p25;
        labelIds[1] = R.id.tv_check_gain_2p5;
        labelIds[2] = R.id.tv_check_gain_5;
        labelIds[3] = R.id.tv_check_gain_10;
        labelIds[4] = R.id.tv_check_gain_10_5;
        labelIds[5] = R.id.tv_check_gain_20_10;
        labelIds[6] = R.id.tv_check_gain_20;
        labelIds[7] = R.id.tv_check_gain_40;
        labelIds[8] = R.id.tv_check_gain_agc;

        itemIds[0] = R.id.layout_selection_gain_1p25;
        itemIds[1] = R.id.layout_selection_gain_2p5;
        itemIds[2] = R.id.layout_selection_gain_5;
        itemIds[3] = R.id.layout_selection_gain_10;
        itemIds[4] = R.id.layout_selection_gain_10_5;
        itemIds[5] = R.id.layout_selection_gain_20_10;
        itemIds[6] = R.id.layout_selection_gain_20;
        itemIds[7] = R.id.layout_selection_gain_40;
        itemIds[8] = R.id.layout_selection_gain_agc;

        view = inflater.inflate(R.layout.fragment_selection_gain, null);
        // Called after inflation and before isCommon is read below.
        loadCommonFlag();
        // Each hidden row is hidden together with its gap view; the gap views of the gain_5,
        // gain_10 and gain_20 rows are never touched here.
        if (isCommon) {
            view.findViewById(R.id.view_gap_gain_1p25).setVisibility(View.GONE);
            view.findViewById(R.id.view_gap_gain_2p5).setVisibility(View.GONE);
            view.findViewById(R.id.view_gap_gain_10_5).setVisibility(View.GONE);
            view.findViewById(R.id.view_gap_gain_20_10).setVisibility(View.GONE);
            view.findViewById(R.id.view_gap_gain_40).setVisibility(View.GONE);
            view.findViewById(R.id.view_gap_gain_agc).setVisibility(View.GONE);

            view.findViewById(R.id.layout_selection_gain_1p25).setVisibility(View.GONE);
            view.findViewById(R.id.layout_selection_gain_2p5).setVisibility(View.GONE);
            view.findViewById(R.id.layout_selection_gain_10_5).setVisibility(View.GONE);
            view.findViewById(R.id.layout_selection_gain_20_10).setVisibility(View.GONE);
            view.findViewById(R.id.layout_selection_gain_40).setVisibility(View.GONE);
            view.findViewById(R.id.layout_selection_gain_agc).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.view_gap_gain_1p25).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_gap_gain_2p5).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_gap_gain_10_5).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_gap_gain_20_10).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_gap_gain_40).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_gap_gain_agc).setVisibility(View.VISIBLE);

            view.findViewById(R.id.layout_selection_gain_1p25).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_selection_gain_2p5).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_selection_gain_10_5).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_selection_gain_20_10).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_selection_gain_40).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_selection_gain_agc).setVisibility(View.VISIBLE);
        }
        // bindItems runs last, on a view whose row visibility is already final.
        bindItems();
        return view;
    }

}
