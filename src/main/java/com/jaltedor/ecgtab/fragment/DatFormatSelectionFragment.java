/*
 * Builds the six data export format choices in index order, off first and the last at index 5,
 * then hands them to the shared selection base class to bind. A dialog layout or a page layout is
 * chosen first. In dialog form the arguments can hide every format after the first two.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;

/**
 * @描述: DAT数据格式选择界面选择项
 *
 */
public class DatFormatSelectionFragment extends AbstractSelectionFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The count must equal the number of slots filled below. The text and layout arrays run in
		// parallel, so slot i of each belongs to the same choice and i is that choice's index.
		optionCount = 6;
		optionTextIds[0] = R.id.tv_check_data_format_off;
		optionTextIds[1] = R.id.tv_check_data_format_emxml;
		optionTextIds[2] = R.id.tv_check_data_format_scp;
		optionTextIds[3] = R.id.tv_check_data_format_dicom;
		optionTextIds[4] = R.id.tv_check_data_format_fdaxml;
		optionTextIds[5] = R.id.tv_check_data_format_bkg;
		optionLayoutIds[0] = R.id.layout_selection_data_format_off;
		optionLayoutIds[1] = R.id.layout_selection_data_format_emxml;
		optionLayoutIds[2] = R.id.layout_selection_data_format_scp;
		optionLayoutIds[3] = R.id.layout_selection_data_format_dicom;
		optionLayoutIds[4] = R.id.layout_selection_data_format_fdaxml;
		optionLayoutIds[5] = R.id.layout_selection_data_format_bkg;
		// isDialog is tested right after this call, so the call has to come before the branch.
		loadDialogFlag();
		if (isDialog) {
			rootView = inflater.inflate(R.layout.fragment_dialog_selection_dat_format, container, false);
			Bundle b = this.getArguments();
			if (b != null) {
				// A missing flag defaults to true, so a caller that passes no flag gets all six
				// formats.
				boolean isStandardLead = b.getBoolean("IsStandardLead", true);
				// For non-standard leads only slots 0 and 1 stay visible. Each hidden row's gap
				// view is hidden too, so no stray divider remains, while the hidden slots keep
				// their ids in the arrays.
				if (!isStandardLead) {
					rootView.findViewById(R.id.layout_selection_data_format_scp).setVisibility(View.GONE);
					rootView.findViewById(R.id.view_gap_data_format_scp).setVisibility(View.GONE);
					rootView.findViewById(R.id.layout_selection_data_format_dicom).setVisibility(View.GONE);
					rootView.findViewById(R.id.view_gap_data_format_dicom).setVisibility(View.GONE);
					rootView.findViewById(R.id.layout_selection_data_format_fdaxml).setVisibility(View.GONE);
					rootView.findViewById(R.id.view_gap_data_format_fdaxml).setVisibility(View.GONE);
					rootView.findViewById(R.id.layout_selection_data_format_bkg).setVisibility(View.GONE);
					rootView.findViewById(R.id.view_gap_data_format_bkg).setVisibility(View.GONE);
				}
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_selection_dat_format, container, false);
		}
		// Runs last because it needs both the filled id arrays and the inflated rootView.
		bindOptions();
		return rootView;
	}
}
