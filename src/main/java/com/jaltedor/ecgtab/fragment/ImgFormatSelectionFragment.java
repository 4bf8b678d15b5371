/*
 * Provides the image export formats as indices 0 to 3, off followed by PDF, JPEG and PNG. It
 * inflates a dialog or page layout and then binds the choices through the base class. The export
 * page opens it in dialog form and hides its image options while index 0 is chosen.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

/**
 * @描述: 图片格式选择界面选择项
 *
 */
public class ImgFormatSelectionFragment extends AbstractSelectionFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Index 0 must stay the off entry, because the export page tests imgFormatIndex == 0 to
		// hide the image mode and preview rows.
		optionCount = 4;
		optionTextIds[0] = R.id.tv_check_img_format_off;
		optionTextIds[1] = R.id.tv_check_img_format_pdf;
		optionTextIds[2] = R.id.tv_check_img_format_jpeg;
		optionTextIds[3] = R.id.tv_check_img_format_png;
		optionLayoutIds[0] = R.id.layout_selection_img_format_off;
		optionLayoutIds[1] = R.id.layout_selection_img_format_pdf;
		optionLayoutIds[2] = R.id.layout_selection_img_format_jpeg;
		optionLayoutIds[3] = R.id.layout_selection_img_format_png;
		// isDialog is read right after this call, so the call has to come before the layout
		// choice.
		loadDialogFlag();
		if (isDialog) {
			rootView = inflater.inflate(R.layout.fragment_dialog_selection_img_format, container, false);
		} else {
			rootView = inflater.inflate(R.layout.fragment_selection_img_format, container, false);
		}
		bindOptions();
		return rootView;
	}
}
