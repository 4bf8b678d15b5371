/*
 * Two-option picker with one fixed layout, where index 0 is the peak row and index 1 the area row.
 * The base class handles marking and reporting.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class AxisMethodSelectionFragment extends AbstractSelectionFragment {

	public AxisMethodSelectionFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		optionCount = 2;
		optionTextIds[0] = R.id.tv_check_axis_peak;
		optionTextIds[1] = R.id.tv_check_axis_area;
		optionLayoutIds[0] = R.id.layout_selection_axis_peak;
		optionLayoutIds[1] = R.id.layout_selection_axis_area;
		// bindOptions needs rootView set, so it comes after inflation.
		rootView = inflater.inflate(R.layout.fragment_selection_axis, container, false);
		bindOptions();
		return rootView;
	}

}
