/*
 * Offers five QTc method options by filling the inherited text and row id tables, inflating the
 * QTc layout and then calling bindOptions.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

public class QtcMethodSelectionFragment extends AbstractSelectionFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Indices 0 to 4 are bazett, fridericia, framingham, hodges and qrs; optionCount must
		// match the filled slots of both tables.
		optionCount = 5;
		
		optionTextIds[0] = R.id.tv_check_qtc_bazett;
		optionTextIds[1] = R.id.tv_check_qtc_fridericia;
		optionTextIds[2] = R.id.tv_check_qtc_framingham;
		optionTextIds[3] = R.id.tv_check_qtc_hodges;
		optionTextIds[4] = R.id.tv_check_qtc_qrs;
		
		optionLayoutIds[0] = R.id.layout_selection_qtc_bazett;
		optionLayoutIds[1] = R.id.layout_selection_qtc_fridericia;
		optionLayoutIds[2] = R.id.layout_selection_qtc_framingham;
		optionLayoutIds[3] = R.id.layout_selection_qtc_hodges;
		optionLayoutIds[4] = R.id.layout_selection_qtc_qrs;
		
		rootView = inflater.inflate(R.layout.fragment_selection_qtc, container,
				false);
		bindOptions();
		return rootView;
	}

}
