/*
 * Offers nine gain choices, indexed 0 to 8 in assignment order, and trims the list to a common
 * subset when the base class's common flag is set. The layout is inflated before the flag is read,
 * so the rows exist when they are shown or hidden, and the options are bound last.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

/**
 * @描述: 增益选择界面选择项
 *
 */
public class GainSelectionFragment extends AbstractSelectionFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// In common mode only slots 2, 3 and 6 stay visible. Slots 0, 1, 4, 5, 7 and 8 are hidden.
		optionCount = 9;
		optionTextIds[0] = R.id.tv_check_gain_1p25;
		optionTextIds[1] = R.id.tv_check_gain_2p5;
		optionTextIds[2] = R.id.tv_check_gain_5;
		optionTextIds[3] = R.id.tv_check_gain_10;
		optionTextIds[4] = R.id.tv_check_gain_10_5;
		optionTextIds[5] = R.id.tv_check_gain_20_10;
		optionTextIds[6] = R.id.tv_check_gain_20;
		optionTextIds[7] = R.id.tv_check_gain_40;
		optionTextIds[8] = R.id.tv_check_gain_agc;
		optionLayoutIds[0] = R.id.layout_selection_gain_1p25;
		optionLayoutIds[1] = R.id.layout_selection_gain_2p5;
		optionLayoutIds[2] = R.id.layout_selection_gain_5;
		optionLayoutIds[3] = R.id.layout_selection_gain_10;
		optionLayoutIds[4] = R.id.layout_selection_gain_10_5;
		optionLayoutIds[5] = R.id.layout_selection_gain_20_10;
		optionLayoutIds[6] = R.id.layout_selection_gain_20;
		optionLayoutIds[7] = R.id.layout_selection_gain_40;
		optionLayoutIds[8] = R.id.layout_selection_gain_agc;
		// rootView has to exist before either visibility branch below looks up its rows.
		rootView = inflater.inflate(R.layout.fragment_selection_gain, container, false);
		loadCommonFlag();
		// Hiding six rows with their gap views leaves three choices: index 3 stays selectable,
		// while index 8 does not, although its ids remain in the arrays.
		if (isCommon) {
			rootView.findViewById(R.id.view_gap_gain_1p25).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_gain_2p5).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_gain_10_5).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_gain_20_10).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_gain_40).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_gain_agc).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_selection_gain_1p25).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_selection_gain_2p5).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_selection_gain_10_5).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_selection_gain_20_10).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_selection_gain_40).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_selection_gain_agc).setVisibility(View.GONE);
		} else {
			// This branch sets every row visible explicitly, so the full list shows whatever the
			// layout declares by default.
			rootView.findViewById(R.id.view_gap_gain_1p25).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.view_gap_gain_2p5).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.view_gap_gain_10_5).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.view_gap_gain_20_10).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.view_gap_gain_40).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.view_gap_gain_agc).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layout_selection_gain_1p25).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layout_selection_gain_2p5).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layout_selection_gain_10_5).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layout_selection_gain_20_10).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layout_selection_gain_40).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layout_selection_gain_agc).setVisibility(View.VISIBLE);
		}
		// Binding comes after visibility is settled, matching the other selection fragments.
		bindOptions();
		return rootView;
	}
}
