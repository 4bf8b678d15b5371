/*
 * Offers two upload type options, upper at index 0 and net_store at index 1. It fills the
 * inherited id tables with optionCount 2, inflates the layout and calls bindOptions last.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class UploadTypeSelectionFragment extends AbstractSelectionFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		optionCount = 2;
		
		optionTextIds[0] = R.id.tv_check_upload_type_upper;
		optionTextIds[1] = R.id.tv_check_upload_type_net_store;
		
		optionLayoutIds[0] = R.id.layout_selection_upload_type_upper;
		optionLayoutIds[1] = R.id.layout_selection_upload_type_net_store;
		
		rootView = inflater.inflate(R.layout.fragment_selection_upload_type,
				container, false);
		
		bindOptions();
		return rootView;
	}

}
