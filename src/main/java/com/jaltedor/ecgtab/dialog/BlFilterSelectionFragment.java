/*
 * Offers seven baseline filter choices, the off row followed by six more, on top of
 * BaseSelectionFragment. The target receives the picked row's position, from 0 for off up to 6 for
 * the last row.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class BlFilterSelectionFragment extends BaseSelectionFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // This must equal the number of filled slots, because bindItems and onClick loop only over
        // the first count entries.
        count = 7;
        labelIds[0] = R.id.tv_check_bl_off;
        labelIds[1] = R.id.tv_check_bl_005hz;
        labelIds[2] = R.id.tv_check_bl_016hz;
        labelIds[3] = R.id.tv_check_bl_025hz;
        labelIds[4] = R.id.tv_check_bl_032hz;
        labelIds[5] = R.id.tv_check_bl_050hz;
        labelIds[6] = R.id.tv_check_bl_067hz;

        itemIds[0] = R.id.layout_selection_bl_off;
        itemIds[1] = R.id.layout_selection_bl_005hz;
        itemIds[2] = R.id.layout_selection_bl_016hz;
        itemIds[3] = R.id.layout_selection_bl_025hz;
        itemIds[4] = R.id.layout_selection_bl_032hz;
        itemIds[5] = R.id.layout_selection_bl_050hz;
        itemIds[6] = R.id.layout_selection_bl_067hz;

        // IsDialog is read before inflate because it chooses which layout is used.
        loadDialogFlag();
        view = inflater.inflate(isDialog ? R.layout.fragment_dialog_selection_bl_filter : R.layout.fragment_selection_bl_filter, null);
        bindItems();

        return view;
    }
}
