/*
 * Two-option picker with one fixed layout, where index 0 is the auto row and index 1 the manual
 * row. The base class handles marking and reporting.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class AutoModeSelectionFragment extends AbstractSelectionFragment {

	public AutoModeSelectionFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		optionCount = 2;
		optionTextIds[0] = R.id.tv_check_auto_auto;
		optionTextIds[1] = R.id.tv_check_auto_manual;
		optionLayoutIds[0] = R.id.layout_selection_auto_auto;
		optionLayoutIds[1] = R.id.layout_selection_auto_manual;
		// bindOptions needs rootView set, so it comes after inflation.
		rootView = inflater.inflate(R.layout.fragment_selection_auto, container, false);
		bindOptions();
		return rootView;
	}

}
