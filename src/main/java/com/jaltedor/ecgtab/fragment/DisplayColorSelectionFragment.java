/*
 * Offers three display colour choices, indexed 0 to 2 in the order their ids are assigned, on one
 * fixed layout bound through the shared selection base class.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

/**
 * @描述: 显示颜色选择界面选择项
 *
 */
public class DisplayColorSelectionFragment extends AbstractSelectionFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keep this count equal to the number of slots filled in each of the two parallel arrays
		// below.
		optionCount = 3;
		optionTextIds[0] = R.id.tv_check_display_color_1;
		optionTextIds[1] = R.id.tv_check_display_color_2;
		optionTextIds[2] = R.id.tv_check_display_color_3;
		optionLayoutIds[0] = R.id.layout_selection_display_color_1;
		optionLayoutIds[1] = R.id.layout_selection_display_color_2;
		optionLayoutIds[2] = R.id.layout_selection_display_color_3;
		rootView = inflater.inflate(R.layout.fragment_selection_display_color, container, false);
		bindOptions();
		return rootView;
	}
}
