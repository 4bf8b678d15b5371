/*
 * Seven-option picker whose indices 0 to 6 follow the off row and then the rows from 005hz to
 * 067hz. Like the AC picker, it picks a dialog or full-screen layout from IsDialog.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class BlFilterSelectionFragment extends AbstractSelectionFragment {

	public BlFilterSelectionFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Text and row ids must stay paired by index, because a click on optionLayoutIds[i] checks
		// optionTextIds[i] and reports i.
		optionCount = 7;
		optionTextIds[0] = R.id.tv_check_bl_off;
		optionTextIds[1] = R.id.tv_check_bl_005hz;
		optionTextIds[2] = R.id.tv_check_bl_016hz;
		optionTextIds[3] = R.id.tv_check_bl_025hz;
		optionTextIds[4] = R.id.tv_check_bl_032hz;
		optionTextIds[5] = R.id.tv_check_bl_050hz;
		optionTextIds[6] = R.id.tv_check_bl_067hz;
		optionLayoutIds[0] = R.id.layout_selection_bl_off;
		optionLayoutIds[1] = R.id.layout_selection_bl_005hz;
		optionLayoutIds[2] = R.id.layout_selection_bl_016hz;
		optionLayoutIds[3] = R.id.layout_selection_bl_025hz;
		optionLayoutIds[4] = R.id.layout_selection_bl_032hz;
		optionLayoutIds[5] = R.id.layout_selection_bl_050hz;
		optionLayoutIds[6] = R.id.layout_selection_bl_067hz;
		// Read before inflation because the flag selects which layout is inflated.
		loadDialogFlag();
		if (isDialog)
			rootView = inflater.inflate(R.layout.fragment_dialog_selection_bl_filter, container, false);
		else
			rootView = inflater.inflate(R.layout.fragment_selection_bl_filter, container, false);
		bindOptions();
		return rootView;
	}

}
