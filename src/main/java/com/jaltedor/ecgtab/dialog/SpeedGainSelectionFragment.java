/*
 * Offers two choices, the common set or all of them, and reports 0 or 1 to the target fragment.
 * Without loadDialogFlag it always uses the plain layout and pops the activity's back stack on a
 * click.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class SpeedGainSelectionFragment extends BaseSelectionFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        count = 2;
        labelIds[0] = R.id.tv_check_speed_gain_select_common;
        labelIds[1] = R.id.tv_check_speed_gain_select_all;

        itemIds[0] = R.id.layout_selection_speed_gain_select_common;
        itemIds[1] = R.id.layout_selection_speed_gain_select_all;

        view = inflater.inflate(R.layout.fragment_selection_speed_gain_select, null);
        bindItems();

        return view;
    }
}
