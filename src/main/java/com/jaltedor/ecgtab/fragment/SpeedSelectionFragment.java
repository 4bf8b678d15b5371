/*
 * Offers six speed options and hides the last three (indices 3 to 5: 5, 6p25 and 10) with their
 * gap views when the inherited isCommon flag is set. The id tables are filled first and the layout
 * is inflated. loadCommonFlag runs before isCommon is read, and bindOptions comes last.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class SpeedSelectionFragment extends AbstractSelectionFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The common subset is listed first (12p5, 25, 50), so the options that can be hidden sit
		// together at the end of the tables.
		optionCount = 6;
		
		optionTextIds[0] = R.id.tv_check_speed_12p5;
		optionTextIds[1] = R.id.tv_check_speed_25;
		optionTextIds[2] = R.id.tv_check_speed_50;
		optionTextIds[3] = R.id.tv_check_speed_5;
		optionTextIds[4] = R.id.tv_check_speed_6p25;
		optionTextIds[5] = R.id.tv_check_speed_10;
		
		optionLayoutIds[0] = R.id.layout_selection_speed_12p5;
		optionLayoutIds[1] = R.id.layout_selection_speed_25;
		optionLayoutIds[2] = R.id.layout_selection_speed_50;
		optionLayoutIds[3] = R.id.layout_selection_speed_5;
		optionLayoutIds[4] = R.id.layout_selection_speed_6p25;
		optionLayoutIds[5] = R.id.layout_selection_speed_10;
		
		rootView = inflater.inflate(R.layout.fragment_selection_speed,
				container, false);
		
		loadCommonFlag();
		
		// Both branches set visibility explicitly, so the result follows only the flag just
		// loaded, not the layout default. With isCommon true only 12p5, 25 and 50 stay visible;
		// optionCount stays 6 either way.
		if (isCommon) {
			rootView.findViewById(R.id.view_gap_speed_5)
					.setVisibility(View.GONE);
			rootView.findViewById(
					R.id.layout_selection_speed_5)
					.setVisibility(View.GONE);

			rootView.findViewById(R.id.view_gap_speed_6p25)
					.setVisibility(View.GONE);
			rootView.findViewById(
					R.id.layout_selection_speed_6p25)
					.setVisibility(View.GONE);

			rootView.findViewById(R.id.view_gap_speed_10)
					.setVisibility(View.GONE);
			rootView.findViewById(
					R.id.layout_selection_speed_10)
					.setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.view_gap_speed_5)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(
					R.id.layout_selection_speed_5)
					.setVisibility(View.VISIBLE);

			rootView.findViewById(R.id.view_gap_speed_6p25)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(
					R.id.layout_selection_speed_6p25)
					.setVisibility(View.VISIBLE);

			rootView.findViewById(R.id.view_gap_speed_10)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(
					R.id.layout_selection_speed_10)
					.setVisibility(View.VISIBLE);			
		}
		
		bindOptions();
		return rootView;
	}

}
