/*
 * Offers two upload methods, FTP at index 0 and DICOM at index 1, and sends the picked index to
 * the target fragment. isDialog is never loaded, so the plain layout is used and a click pops the
 * activity's back stack.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class UploadMethodSelectionFragment extends BaseSelectionFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        count = 2;
        labelIds[0] = R.id.tv_check_upload_method_ftp;
        labelIds[1] = R.id.tv_check_upload_method_dicom;

        itemIds[0] = R.id.layout_selection_upload_method_ftp;
        itemIds[1] = R.id.layout_selection_upload_method_dicom;

        view = inflater.inflate(R.layout.fragment_selection_upload_method, null);
        bindItems();

        return view;
    }
}
