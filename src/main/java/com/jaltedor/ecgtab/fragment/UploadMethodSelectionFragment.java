/*
 * Offers FTP and DICOM upload options, plus HTTP when ECG_Main_Activity.uploadMode is 0. HTTP is
 * always the third entry, so FTP and DICOM keep indices 0 and 1 in both cases.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.R;

public class UploadMethodSelectionFragment extends AbstractSelectionFragment {

	// ****************************************************************
	// * onCreateView()
	// ****************************************************************
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		boolean httpflag = false;

		if (ECG_Main_Activity.uploadMode == 0) {
			httpflag = true;
		} else {
			httpflag = false;
		}

		// uploadMode 0 gives optionCount 3 with HTTP at index 2. Any other value gives 2 and hides
		// the HTTP row and its gap, and index 2 is not written.
		optionCount = httpflag ? 3 : 2;
		
		optionTextIds[0] = R.id.tv_check_upload_method_ftp;
		optionTextIds[1] = R.id.tv_check_upload_method_dicom;
		
		optionLayoutIds[0] = R.id.layout_selection_upload_method_ftp;
		optionLayoutIds[1] = R.id.layout_selection_upload_method_dicom;
		
		rootView = inflater.inflate(R.layout.fragment_selection_upload_method,
				container, false);

		// The HTTP ids are set after inflation but before bindOptions, which is called last.
		if (httpflag) {
			optionTextIds[2] = R.id.tv_check_upload_method_http;
			optionLayoutIds[2] = R.id.layout_selection_upload_method_http;
		} else {
			rootView.findViewById(R.id.view_gap_selection_upload_method_http)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_selection_upload_method_http)
					.setVisibility(View.GONE);
		}
		
		bindOptions();
		return rootView;
	}

}
