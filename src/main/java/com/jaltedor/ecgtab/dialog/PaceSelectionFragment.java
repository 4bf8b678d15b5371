/*
 * Sets up four pace rows, off, low, middle and high, and when ECG_Main_Activity.launchMode is 0
 * hides the off row together with its gap view.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.R;

public class PaceSelectionFragment extends BaseSelectionFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        count = 4;
        labelIds[0] = R.id.tv_check_pace_off;
        labelIds[1] = R.id.tv_check_pace_low;
        labelIds[2] = R.id.tv_check_pace_middle;
        labelIds[3] = R.id.tv_check_pace_high;

        itemIds[0] = R.id.layout_selection_pace_off;
        itemIds[1] = R.id.layout_selection_pace_low;
        itemIds[2] = R.id.layout_selection_pace_middle;
        itemIds[3] = R.id.layout_selection_pace_high;

        view = inflater.inflate(R.layout.fragment_selection_pace, null);
        // The off row keeps index 0 in both arrays even when hidden, so the other rows keep
        // positions 1 to 3.
        if(ECG_Main_Activity.launchMode==0){
            view.findViewById(R.id.layout_selection_pace_off).setVisibility(View.GONE);
            view.findViewById(R.id.view_gap_selection_pace_off).setVisibility(View.GONE);
        }
        // bindItems runs after the visibility change, on the final view.
        bindItems();
        return view;
    }

}
