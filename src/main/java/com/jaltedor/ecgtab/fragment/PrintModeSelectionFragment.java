/*
 * Builds the print mode picker on top of AbstractSelectionFragment, either as a dialog or as a
 * settings page. onCreateView first loads the inherited dialog flag and lead system. It then fills
 * the parallel optionTextIds and optionLayoutIds tables with 26 entries and inflates the matching
 * layout. Next it relabels buttons from SettingContentFragment.printModeLabels and hides the 663
 * and 69 rows when the lead system is outside 2 to 4. Only then is bindOptions called, so a new
 * option needs the same index in both tables and a row in both layouts.
 */
package com.jaltedor.ecgtab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaltedor.ecgtab.R;

/**
 * Options form two blocks of thirteen: 0 to 12 for the "p" rows and 13 to 25 for the "l" rows.
 * printModeLabels is read at those same indices, so printModeLabels[14] labels option 14, the "l"
 * NxN row. applyPrintModeLabels sets text only for rows 0 to 6 and 13 to 19 and uses rootView, so
 * it must run after inflation.
 */
public class PrintModeSelectionFragment extends AbstractSelectionFragment {

	// ****************************************************************
	// * applyPrintModeLabels()
	// ****************************************************************
	public void applyPrintModeLabels() {
		((Button) rootView.findViewById(R.id.btn_check_print_mode_p_Nx1))
				.setText(SettingContentFragment.printModeLabels[0]);
		((Button) rootView.findViewById(R.id.btn_check_print_mode_p_NxN))
				.setText(SettingContentFragment.printModeLabels[1]);
		((Button) rootView.findViewById(R.id.btn_check_print_mode_p_NxN_1r))
				.setText(SettingContentFragment.printModeLabels[2]);
		((Button) rootView.findViewById(R.id.btn_check_print_mode_p_3xN))
				.setText(SettingContentFragment.printModeLabels[3]);
		((Button) rootView
				.findViewById(R.id.btn_check_print_mode_p_3xN_1r_1l))
				.setText(SettingContentFragment.printModeLabels[4]);
		((Button) rootView
				.findViewById(R.id.btn_check_print_mode_p_3xN_1r_3l))
				.setText(SettingContentFragment.printModeLabels[5]);
		((Button) rootView
				.findViewById(R.id.btn_check_print_mode_p_3xN_3r))
				.setText(SettingContentFragment.printModeLabels[6]);

		((Button) rootView.findViewById(R.id.btn_check_print_mode_l_Nx1))
				.setText(SettingContentFragment.printModeLabels[13]);
		((Button) rootView.findViewById(R.id.btn_check_print_mode_l_NxN))
				.setText(SettingContentFragment.printModeLabels[14]);
		((Button) rootView.findViewById(R.id.btn_check_print_mode_l_NxN_1r))
				.setText(SettingContentFragment.printModeLabels[15]);
		((Button) rootView.findViewById(R.id.btn_check_print_mode_l_3xN))
				.setText(SettingContentFragment.printModeLabels[16]);
		((Button) rootView
				.findViewById(R.id.btn_check_print_mode_l_3xN_1r_1l))
				.setText(SettingContentFragment.printModeLabels[17]);
		((Button) rootView
				.findViewById(R.id.btn_check_print_mode_l_3xN_1r_3l))
				.setText(SettingContentFragment.printModeLabels[18]);
		((Button) rootView
				.findViewById(R.id.btn_check_print_mode_l_3xN_3r))
				.setText(SettingContentFragment.printModeLabels[19]);

		// The 663 and 69 rows, their 1r variants and the gap views are hidden in both blocks
		// unless leadSystem is 2, 3 or 4. For example, leadSystem 1 or 5 hides all sixteen views,
		// while 3 leaves them as inflated. Nothing here makes them visible again.
		if (leadSystem < 2 || leadSystem > 4) {
			rootView.findViewById(R.id.layout_selection_print_mode_p_663)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_print_mode_p_663)
					.setVisibility(View.GONE);
			rootView.findViewById(
					R.id.layout_selection_print_mode_p_663_1r)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_print_mode_p_663_1r)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_selection_print_mode_p_69)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_print_mode_p_69)
					.setVisibility(View.GONE);
			rootView.findViewById(
					R.id.layout_selection_print_mode_p_69_1r)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_print_mode_p_69_1r)
					.setVisibility(View.GONE);

			rootView.findViewById(R.id.layout_selection_print_mode_l_663)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_print_mode_l_663)
					.setVisibility(View.GONE);
			rootView.findViewById(
					R.id.layout_selection_print_mode_l_663_1r)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_print_mode_l_663_1r)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_selection_print_mode_l_69)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_print_mode_l_69)
					.setVisibility(View.GONE);
			rootView.findViewById(
					R.id.layout_selection_print_mode_l_69_1r)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_print_mode_l_69_1r)
					.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Both loaders are called before isDialog and leadSystem are read, here and in
		// applyPrintModeLabels.
		loadDialogFlag();
		loadLeadSystem();

		Bundle args;
		// The full table is filled unless this is a dialog whose arguments set IsStandardLead to
		// false; a missing bundle or a missing key counts as standard. For example, a dialog
		// opened with IsStandardLead=false skips the block and leaves optionCount and both tables
		// as they already were.
		if (!isDialog || (args = getArguments()) == null
				|| args.getBoolean("IsStandardLead", true)) {
			optionCount = 26;

			// Entry i here and entry i of optionLayoutIds below name the text view and the row of
			// the same option.
			optionTextIds[0] = R.id.tv_check_print_mode_p_Nx1;
			optionTextIds[1] = R.id.tv_check_print_mode_p_NxN;
			optionTextIds[2] = R.id.tv_check_print_mode_p_NxN_1r;
			optionTextIds[3] = R.id.tv_check_print_mode_p_3xN;
			optionTextIds[4] = R.id.tv_check_print_mode_p_3xN_1r_1l;
			optionTextIds[5] = R.id.tv_check_print_mode_p_3xN_1r_3l;
			optionTextIds[6] = R.id.tv_check_print_mode_p_3xN_3r;
			optionTextIds[7] = R.id.tv_check_print_mode_p_1r_3l;
			optionTextIds[8] = R.id.tv_check_print_mode_p_1r_6l;
			optionTextIds[9] = R.id.tv_check_print_mode_p_663;
			optionTextIds[10] = R.id.tv_check_print_mode_p_663_1r;
			optionTextIds[11] = R.id.tv_check_print_mode_p_69;
			optionTextIds[12] = R.id.tv_check_print_mode_p_69_1r;

			optionTextIds[13] = R.id.tv_check_print_mode_l_Nx1;
			optionTextIds[14] = R.id.tv_check_print_mode_l_NxN;
			optionTextIds[15] = R.id.tv_check_print_mode_l_NxN_1r;
			optionTextIds[16] = R.id.tv_check_print_mode_l_3xN;
			optionTextIds[17] = R.id.tv_check_print_mode_l_3xN_1r_1l;
			optionTextIds[18] = R.id.tv_check_print_mode_l_3xN_1r_3l;
			optionTextIds[19] = R.id.tv_check_print_mode_l_3xN_3r;
			optionTextIds[20] = R.id.tv_check_print_mode_l_1r_3l;
			optionTextIds[21] = R.id.tv_check_print_mode_l_1r_6l;
			optionTextIds[22] = R.id.tv_check_print_mode_l_663;
			optionTextIds[23] = R.id.tv_check_print_mode_l_663_1r;
			optionTextIds[24] = R.id.tv_check_print_mode_l_69;
			optionTextIds[25] = R.id.tv_check_print_mode_l_69_1r;

			optionLayoutIds[0] = R.id.layout_selection_print_mode_p_Nx1;
			optionLayoutIds[1] = R.id.layout_selection_print_mode_p_NxN;
			optionLayoutIds[2] = R.id.layout_selection_print_mode_p_NxN_1r;
			optionLayoutIds[3] = R.id.layout_selection_print_mode_p_3xN;
			optionLayoutIds[4] = R.id.layout_selection_print_mode_p_3xN_1r_1l;
			optionLayoutIds[5] = R.id.layout_selection_print_mode_p_3xN_1r_3l;
			optionLayoutIds[6] = R.id.layout_selection_print_mode_p_3xN_3r;
			optionLayoutIds[7] = R.id.layout_selection_print_mode_p_1r_3l;
			optionLayoutIds[8] = R.id.layout_selection_print_mode_p_1r_6l;
			optionLayoutIds[9] = R.id.layout_selection_print_mode_p_663;
			optionLayoutIds[10] = R.id.layout_selection_print_mode_p_663_1r;
			optionLayoutIds[11] = R.id.layout_selection_print_mode_p_69;
			optionLayoutIds[12] = R.id.layout_selection_print_mode_p_69_1r;

			optionLayoutIds[13] = R.id.layout_selection_print_mode_l_Nx1;
			optionLayoutIds[14] = R.id.layout_selection_print_mode_l_NxN;
			optionLayoutIds[15] = R.id.layout_selection_print_mode_l_NxN_1r;
			optionLayoutIds[16] = R.id.layout_selection_print_mode_l_3xN;
			optionLayoutIds[17] = R.id.layout_selection_print_mode_l_3xN_1r_1l;
			optionLayoutIds[18] = R.id.layout_selection_print_mode_l_3xN_1r_3l;
			optionLayoutIds[19] = R.id.layout_selection_print_mode_l_3xN_3r;
			optionLayoutIds[20] = R.id.layout_selection_print_mode_l_1r_3l;
			optionLayoutIds[21] = R.id.layout_selection_print_mode_l_1r_6l;
			optionLayoutIds[22] = R.id.layout_selection_print_mode_l_663;
			optionLayoutIds[23] = R.id.layout_selection_print_mode_l_663_1r;
			optionLayoutIds[24] = R.id.layout_selection_print_mode_l_69;
			optionLayoutIds[25] = R.id.layout_selection_print_mode_l_69_1r;
		}
		// Each layout must contain every id looked up below and in applyPrintModeLabels, since the
		// findViewById results are used without null checks.
		if (isDialog) {
			rootView = inflater.inflate(R.layout.fragment_dialog_selection_print_mode,
					container, false);
		} else {
			rootView = inflater.inflate(R.layout.fragment_selection_print_mode,
					container, false);
		}

		// Labels and hidden rows are applied before bindOptions runs on the view.
		applyPrintModeLabels();

		bindOptions();
		return rootView;
	}

}
