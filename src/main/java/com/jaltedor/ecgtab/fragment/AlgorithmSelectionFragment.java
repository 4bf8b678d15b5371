/*
 * Two-option picker that always inflates one layout and ignores IsDialog. Index 0 is the high row
 * and index 1 the low row, and the base class reports the choice.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class AlgorithmSelectionFragment extends AbstractSelectionFragment {

	public AlgorithmSelectionFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		optionCount = 2;
		optionTextIds[0] = R.id.tv_check_algorithm_high;
		optionTextIds[1] = R.id.tv_check_algorithm_low;
		optionLayoutIds[0] = R.id.layout_selection_algorithm_high;
		optionLayoutIds[1] = R.id.layout_selection_algorithm_low;
		// bindOptions looks rows up in rootView, so it must come after inflation.
		rootView = inflater.inflate(R.layout.fragment_selection_algorithm, container, false);
		bindOptions();
		return rootView;
	}

}
