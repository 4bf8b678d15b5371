/*
 * Offers an automatic or manual choice, reported to the target as index 0 or 1. It never calls
 * loadDialogFlag, so isDialog stays false and a click pops the activity's back stack.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class AutoSelectionFragment extends BaseSelectionFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        count = 2;
        labelIds[0] = R.id.tv_check_auto_auto;
        labelIds[1] = R.id.tv_check_auto_manual;

        itemIds[0] = R.id.layout_selection_auto_auto;
        itemIds[1] = R.id.layout_selection_auto_manual;

        view = inflater.inflate(R.layout.fragment_selection_auto, null);
        bindItems();

        return view;
    }
}
