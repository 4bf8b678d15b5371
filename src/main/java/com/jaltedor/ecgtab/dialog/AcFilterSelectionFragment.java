/*
 * Offers three AC filter choices (off, 50 Hz and 60 Hz) as a BaseSelectionFragment list; the
 * target fragment receives the chosen position, 0 to 2, as the Index extra.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class AcFilterSelectionFragment extends BaseSelectionFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        count = 3;
        labelIds[0] = R.id.tv_check_ac_off;
        labelIds[1] = R.id.tv_check_ac_50hz;
        labelIds[2] = R.id.tv_check_ac_60hz;

        itemIds[0] = R.id.layout_selection_ac_off;
        itemIds[1] = R.id.layout_selection_ac_50hz;
        itemIds[2] = R.id.layout_selection_ac_60hz;

        // This is read before inflating because IsDialog picks between the dialog layout and the
        // plain layout.
        loadDialogFlag();
        view = inflater.inflate(isDialog ? R.layout.fragment_dialog_selection_ac_filter : R.layout.fragment_selection_ac_filter, null);
        bindItems();

        return view;
    }
}
