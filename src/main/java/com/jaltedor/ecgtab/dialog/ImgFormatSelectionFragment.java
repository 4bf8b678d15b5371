/*
 * Sets up three image format rows, picks the dialog or full-screen layout from the inherited
 * dialog flag, inflates it and calls bindItems; FileExportFragment and PrintFragment open it with
 * IsDialog true.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class ImgFormatSelectionFragment extends BaseSelectionFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        count = 3;
        labelIds[0] = R.id.tv_check_img_format_off;
        labelIds[1] = R.id.tv_check_img_format_pdf;
        labelIds[2] = R.id.tv_check_img_format_jpeg;

        itemIds[0] = R.id.layout_selection_img_format_off;
        itemIds[1] = R.id.layout_selection_img_format_pdf;
        itemIds[2] = R.id.layout_selection_img_format_jpeg;

        // Runs first because isDialog decides which layout is inflated.
        loadDialogFlag();
        int layoutId = isDialog ? R.layout.fragment_dialog_selection_img_format :
                R.layout.fragment_selection_img_format;
        view = inflater.inflate(layoutId, null);
        bindItems();
        return view;
    }

}
