/*
 * Offers two speed_gain_select options, common and all. It sets optionCount to 2, fills both id
 * tables at indices 0 and 1, inflates the layout and calls bindOptions last.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class SpeedGainSelectSelectionFragment extends AbstractSelectionFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		optionCount = 2;
		
		optionTextIds[0] = R.id.tv_check_speed_gain_select_common;
		optionTextIds[1] = R.id.tv_check_speed_gain_select_all;
		
		optionLayoutIds[0] = R.id.layout_selection_speed_gain_select_common;
		optionLayoutIds[1] = R.id.layout_selection_speed_gain_select_all;
		
		rootView = inflater.inflate(R.layout.fragment_selection_speed_gain_select,
				container, false);
		
		bindOptions();
		return rootView;
	}

}
