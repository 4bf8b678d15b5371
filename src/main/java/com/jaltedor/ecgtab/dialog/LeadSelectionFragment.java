/*
 * Lists twelve lead rows for the inherited selection logic and always inflates the same layout;
 * unlike some sibling pages, it reads no dialog flag.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class LeadSelectionFragment extends BaseSelectionFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // count 12 fills every slot from 0 to 11, ordered i, ii, iii, avr, avl, avf, then v1 to
        // v6, identically in both arrays.
        count = 12;
        labelIds[0] = R.id.tv_check_lead_i;
        labelIds[1] = R.id.tv_check_lead_ii;
        labelIds[2] = R.id.tv_check_lead_iii;
        labelIds[3] = R.id.tv_check_lead_avr;
        labelIds[4] = R.id.tv_check_lead_avl;
        labelIds[5] = R.id.tv_check_lead_avf;
        labelIds[6] = R.id.tv_check_lead_v1;
        labelIds[7] = R.id.tv_check_lead_v2;
        labelIds[8] = R.id.tv_check_lead_v3;
        labelIds[9] = R.id.tv_check_lead_v4;
        labelIds[10] = R.id.tv_check_lead_v5;
        labelIds[11] = R.id.tv_check_lead_v6;

        itemIds[0] = R.id.layout_selection_lead_i;
        itemIds[1] = R.id.layout_selection_lead_ii;
        itemIds[2] = R.id.layout_selection_lead_iii;
        itemIds[3] = R.id.layout_selection_lead_avr;
        itemIds[4] = R.id.layout_selection_lead_avl;
        itemIds[5] = R.id.layout_selection_lead_avf;
        itemIds[6] = R.id.layout_selection_lead_v1;
        itemIds[7] = R.id.layout_selection_lead_v2;
        itemIds[8] = R.id.layout_selection_lead_v3;
        itemIds[9] = R.id.layout_selection_lead_v4;
        itemIds[10] = R.id.layout_selection_lead_v5;
        itemIds[11] = R.id.layout_selection_lead_v6;

        // The id arrays are filled before inflation, and bindItems runs only after the view
        // exists.
        view = inflater.inflate(R.layout.fragment_selection_lead, null);
        bindItems();
        return view;
    }

}
