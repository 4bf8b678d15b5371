/*
 * Offers two upload types, the upper and net store rows at indices 0 and 1, and reports the picked
 * index to the target fragment. Like the other lists that skip loadDialogFlag, it pops the
 * activity's back stack after a pick.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class UploadTypeSelectionFragment extends BaseSelectionFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        count = 2;
        labelIds[0] = R.id.tv_check_upload_type_upper;
        labelIds[1] = R.id.tv_check_upload_type_net_store;

        itemIds[0] = R.id.layout_selection_upload_type_upper;
        itemIds[1] = R.id.layout_selection_upload_type_net_store;

        view = inflater.inflate(R.layout.fragment_selection_upload_type, null);
        bindItems();

        return view;
    }
}
