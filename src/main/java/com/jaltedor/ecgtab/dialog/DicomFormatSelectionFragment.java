/*
 * Sets up four DICOM format choices for BaseSelectionFragment by filling count and the
 * position-paired labelIds and itemIds arrays, inflating one fixed layout, then calling bindItems
 * once the view and both arrays are set.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class DicomFormatSelectionFragment extends BaseSelectionFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // count must match the number of filled positions in each array, here 0 to 3.
        count = 4;
        labelIds[0] = R.id.tv_check_dicom_format_12l;
        labelIds[1] = R.id.tv_check_dicom_format_standard;
        labelIds[2] = R.id.tv_check_dicom_format_pdf;
        labelIds[3] = R.id.tv_check_dicom_format_image;
        itemIds[0] = R.id.layout_selection_dicom_format_12l;
        itemIds[1] = R.id.layout_selection_dicom_format_standard;
        itemIds[2] = R.id.layout_selection_dicom_format_pdf;
        itemIds[3] = R.id.layout_selection_dicom_format_image;

        view = inflater.inflate(R.layout.fragment_selection_dicom_format, null);

        bindItems();

        return view;
    }
}
