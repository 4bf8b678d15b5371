/*
 * Builds the exam-date filter page of a parent CustomDialogFragment: four range buttons, and
 * From/To date pickers shown only for the custom range. The pickers and the DateRangeSelector are
 * public fields, so the parent can read the chosen range. A selection listener switches the custom
 * views' visibility, and select(0) sets the starting selection when the view is created.
 */
package com.jaltedor.ecgtab.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.jaltedor.ecgtab.AppSettings;
import com.jaltedor.ecgtab.R;

public class WorklistFilterContentFragment extends Fragment {

	private View rootView = null;
	public AppSettings.DateRangeSelector dateRangeSelector = null;
    public DatePicker dateFromPicker = null;
	public DatePicker dateToPicker = null;

	/**
	 * Toggles the two picker layouts and their gap view together; any id other than 3 hides all
	 * three.
	 */
	private void updateCustomDateVisibility(final int checkedId) {
		switch (checkedId) {
			// the custom range button shows the date pickers
			case 3: {
				rootView.findViewById(R.id.layout_worklist_exam_date_custom_from).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.layout_worklist_exam_date_custom_to).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.view_worklist_exam_date_custom_gap).setVisibility(View.VISIBLE);
				break;
			}

			default: {
				rootView.findViewById(R.id.layout_worklist_exam_date_custom_from).setVisibility(View.GONE);
				rootView.findViewById(R.id.layout_worklist_exam_date_custom_to).setVisibility(View.GONE);
				rootView.findViewById(R.id.view_worklist_exam_date_custom_gap).setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WorklistFilterContentFragment fragment = this;
		rootView = inflater.inflate(R.layout.fragment_dialog_worklist_filter, container, false);

		CustomDialogFragment parentFragment = (CustomDialogFragment) getParentFragment();
		// The parent must be a CustomDialogFragment, or the cast throws.
		parentFragment.setOkEnabled(true);

	    dateFromPicker = (DatePicker) rootView.findViewById(R.id.dp_worklist_exam_date_from);
	    dateToPicker = (DatePicker) rootView.findViewById(R.id.dp_worklist_exam_date_to);

	    dateRangeSelector = new AppSettings.DateRangeSelector();
	    // The custom button is the fourth one bound, matching case 3 in
	    // updateCustomDateVisibility.
	    dateRangeSelector.bindButtons(rootView, R.id.tb_worklist_today, R.id.tb_worklist_yesterday, R.id.tb_worklist_tomorrow, R.id.tb_worklist_custom);
	    dateRangeSelector.setOnSelectionListener((checkedId) -> fragment.updateCustomDateVisibility(checkedId));
	    dateRangeSelector.select(0);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
