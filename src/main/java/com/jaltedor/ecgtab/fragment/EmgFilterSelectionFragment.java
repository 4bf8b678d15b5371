/*
 * Provides the EMG filter choices as indices 0 to 6: off, then cutoffs from 20 to 45 Hz in 5 Hz
 * steps. It picks a dialog or page layout and binds the choices through the base class.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

/**
 * @描述: 肌电滤波选择界面选择项
 *
 */
public class EmgFilterSelectionFragment extends AbstractSelectionFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Index 0 is off, and index n from 1 to 6 is 15 + 5n Hz, so index 3 is 30 Hz.
		optionCount = 7;
		optionTextIds[0] = R.id.tv_check_emg_off;
		optionTextIds[1] = R.id.tv_check_emg_20hz;
		optionTextIds[2] = R.id.tv_check_emg_25hz;
		optionTextIds[3] = R.id.tv_check_emg_30hz;
		optionTextIds[4] = R.id.tv_check_emg_35hz;
		optionTextIds[5] = R.id.tv_check_emg_40hz;
		optionTextIds[6] = R.id.tv_check_emg_45hz;
		optionLayoutIds[0] = R.id.layout_selection_emg_off;
		optionLayoutIds[1] = R.id.layout_selection_emg_20hz;
		optionLayoutIds[2] = R.id.layout_selection_emg_25hz;
		optionLayoutIds[3] = R.id.layout_selection_emg_30hz;
		optionLayoutIds[4] = R.id.layout_selection_emg_35hz;
		optionLayoutIds[5] = R.id.layout_selection_emg_40hz;
		optionLayoutIds[6] = R.id.layout_selection_emg_45hz;
		// The ids above are used with whichever layout gets inflated, so the dialog and page
		// layouts must both contain all seven.
		loadDialogFlag();
		if (isDialog) {
			rootView = inflater.inflate(R.layout.fragment_dialog_selection_emg_filter, container, false);
		} else {
			rootView = inflater.inflate(R.layout.fragment_selection_emg_filter, container, false);
		}
		bindOptions();
		return rootView;
	}
}
