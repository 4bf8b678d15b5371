/*
 * Declares the five DICOM export variants in index order, inflates their single layout and lets
 * the base class bind them. Unlike the data format list it has no dialog form and hides nothing.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

/**
 * @描述: DICOM格式选择界面选择项
 *
 */
public class DicomFormatSelectionFragment extends AbstractSelectionFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Slot order fixes the index each choice stands for, so reordering these lines changes
		// which choice a given index selects.
		optionCount = 5;
		optionTextIds[0] = R.id.tv_check_dicom_format_12l;
		optionTextIds[1] = R.id.tv_check_dicom_format_standard;
		optionTextIds[2] = R.id.tv_check_dicom_format_pdf;
		optionTextIds[3] = R.id.tv_check_dicom_format_image;
		optionTextIds[4] = R.id.tv_check_dicom_format_jpeg;
		optionLayoutIds[0] = R.id.layout_selection_dicom_format_12l;
		optionLayoutIds[1] = R.id.layout_selection_dicom_format_standard;
		optionLayoutIds[2] = R.id.layout_selection_dicom_format_pdf;
		optionLayoutIds[3] = R.id.layout_selection_dicom_format_image;
		optionLayoutIds[4] = R.id.layout_selection_dicom_format_jpeg;
		rootView = inflater.inflate(R.layout.fragment_selection_dicom_format, container, false);
		// Called only once rootView is set, the same order every selection fragment here follows.
		bindOptions();
		return rootView;
	}
}
