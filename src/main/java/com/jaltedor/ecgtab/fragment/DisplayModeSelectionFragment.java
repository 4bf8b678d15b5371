/*
 * Sets up the eleven display mode choices, indexed 0 to 10 in assignment order, and fills in the
 * captions of the first six buttons from a shared label array. The lead system, loaded before
 * inflation, decides whether the four 663 and 69 variants are offered at all. Binding happens
 * last, once captions and visibility are settled.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaltedor.ecgtab.R;

/**
 * @描述: 显示模式选择界面选择项
 *
 */
public class DisplayModeSelectionFragment extends AbstractSelectionFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Slots 7 to 10 are the 663 and 69 variants that may be hidden below, and slots 0 to 6 are
		// shown in every case.
		optionCount = 11;
		optionTextIds[0] = R.id.tv_check_display_Nx1;
		optionTextIds[1] = R.id.tv_check_display_NxN;
		optionTextIds[2] = R.id.tv_check_display_NxN_1r;
		optionTextIds[3] = R.id.tv_check_display_3xN;
		optionTextIds[4] = R.id.tv_check_display_3xN_1r;
		optionTextIds[5] = R.id.tv_check_display_3xN_3r;
		optionTextIds[6] = R.id.tv_check_display_1r;
		optionTextIds[7] = R.id.tv_check_display_663;
		optionTextIds[8] = R.id.tv_check_display_663_1r;
		optionTextIds[9] = R.id.tv_check_display_69;
		optionTextIds[10] = R.id.tv_check_display_69_1r;
		optionLayoutIds[0] = R.id.layout_selection_display_Nx1;
		optionLayoutIds[1] = R.id.layout_selection_display_NxN;
		optionLayoutIds[2] = R.id.layout_selection_display_NxN_1r;
		optionLayoutIds[3] = R.id.layout_selection_display_3xN;
		optionLayoutIds[4] = R.id.layout_selection_display_3xN_1r;
		optionLayoutIds[5] = R.id.layout_selection_display_3xN_3r;
		optionLayoutIds[6] = R.id.layout_selection_display_1r;
		optionLayoutIds[7] = R.id.layout_selection_display_663;
		optionLayoutIds[8] = R.id.layout_selection_display_663_1r;
		optionLayoutIds[9] = R.id.layout_selection_display_69;
		optionLayoutIds[10] = R.id.layout_selection_display_69_1r;
		// Fills leadSystem, which the visibility test further down reads.
		loadLeadSystem();
		rootView = inflater.inflate(R.layout.fragment_selection_display_mode, container, false);
		// Only the first six buttons get runtime text, taken from
		// SettingContentFragment.displayModeLabels in the same order as slots 0 to 5. The
		// remaining buttons keep their layout text. The labels are read at this moment, so they
		// must already hold the wording for the current lead system.
		Button btn = (Button) rootView.findViewById(R.id.btn_check_display_Nx1);
		btn.setText(SettingContentFragment.displayModeLabels[0]);
		btn = (Button) rootView.findViewById(R.id.btn_check_display_NxN);
		btn.setText(SettingContentFragment.displayModeLabels[1]);
		btn = (Button) rootView.findViewById(R.id.btn_check_display_NxN_1r);
		btn.setText(SettingContentFragment.displayModeLabels[2]);
		btn = (Button) rootView.findViewById(R.id.btn_check_display_3xN);
		btn.setText(SettingContentFragment.displayModeLabels[3]);
		btn = (Button) rootView.findViewById(R.id.btn_check_display_3xN_1r);
		btn.setText(SettingContentFragment.displayModeLabels[4]);
		btn = (Button) rootView.findViewById(R.id.btn_check_display_3xN_3r);
		btn.setText(SettingContentFragment.displayModeLabels[5]);
		//导联模式不在2~4之间时隐藏663和69显示模式
		if (leadSystem < 2 || leadSystem > 4) {
			// Only the values 2, 3 and 4 keep these rows. For leadSystem 5 the test 5 > 4 is true,
			// so slots 7 to 10 and their gap views disappear and seven choices remain. The same
			// happens for 0 or 1 through the other test.
			rootView.findViewById(R.id.layout_selection_display_663).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_display_663).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_selection_display_663_1r).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_display_663_1r).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_selection_display_69).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_display_69).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_selection_display_69_1r).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_display_69_1r).setVisibility(View.GONE);
		}
		// Binding follows the visibility changes. The hidden slots still sit in the id arrays.
		bindOptions();
		return rootView;
	}
}
