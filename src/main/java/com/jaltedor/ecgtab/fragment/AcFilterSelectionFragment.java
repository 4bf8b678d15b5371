/*
 * Three-option picker whose text and row ids follow the off, 50hz and 60hz names in index order.
 * It picks a dialog or full-screen layout from the IsDialog argument, and the base class handles
 * the check mark and the result.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class AcFilterSelectionFragment extends AbstractSelectionFragment {

	public AcFilterSelectionFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		optionCount = 3;
		optionTextIds[0] = R.id.tv_check_ac_off;
		optionTextIds[1] = R.id.tv_check_ac_50hz;
		optionTextIds[2] = R.id.tv_check_ac_60hz;
		optionLayoutIds[0] = R.id.layout_selection_ac_off;
		optionLayoutIds[1] = R.id.layout_selection_ac_50hz;
		optionLayoutIds[2] = R.id.layout_selection_ac_60hz;
		// Must run before inflation because isDialog picks the layout; the ids are set first
		// because bindOptions reads them.
		loadDialogFlag();
		if (isDialog)
			rootView = inflater.inflate(R.layout.fragment_dialog_selection_ac_filter, container, false);
		else
			rootView = inflater.inflate(R.layout.fragment_selection_ac_filter, container, false);
		bindOptions();
		return rootView;
	}

}
