/*
 * Base for single-choice option screens. A subclass fills optionCount, optionTextIds and
 * optionLayoutIds, inflates rootView and then calls bindOptions, which puts a check mark on the
 * option given by the "Index" argument and listens for clicks on each row. A click moves the mark
 * and sends the chosen index to the target fragment as the "Index" extra with RESULT_OK. It then
 * pops the parent's child back stack in dialog mode, or the activity's back stack otherwise.
 */
package com.jaltedor.ecgtab.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AbstractSelectionFragment extends Fragment implements View.OnClickListener {

	protected View rootView = null;
	protected TextView selectedMark = null;

	protected int optionCount = 0;

	protected 	int leadSystem = 0;

	/**
	 * Fixed at 30 slots, so optionCount must not exceed 30.
	 */
	protected	int[] optionTextIds = new int[30];
	protected	int[] optionLayoutIds = new int[30];
	protected 	boolean isDialog = false;
	protected	boolean isCommon = false;

	protected void loadCommonFlag() {
		Bundle arg = this.getArguments();
		if (arg != null) {
			isCommon = arg.getBoolean("IsCommon", false);
		}
	}

	protected void loadDialogFlag() {
		Bundle arg = this.getArguments();
		if (arg != null) {
			isDialog = arg.getBoolean("IsDialog", false);
		}
	}

	protected void loadLeadSystem() {
		Bundle arg = this.getArguments();
		if (arg != null) {
			leadSystem = arg.getInt("LeadSystem", 0);
		}
	}

	protected void bindOptions() {
		Bundle arg = this.getArguments();
		if (arg != null) {
			// Defaulting to optionCount puts a missing Index out of range, so no option is
			// checked.
			int index = arg.getInt("Index", optionCount);
			if (0 <= index && index < optionCount) {
				selectedMark = (TextView) rootView.findViewById(optionTextIds[index]);
				selectedMark.setText("√");
			}
		}
		for (int i = 0; i < optionCount; ++i) {
			rootView.findViewById(optionLayoutIds[i]).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < optionCount; ++i) {
			if (v.getId() == optionLayoutIds[i]) {
				if (selectedMark != null) {
					selectedMark.setText("");
				}
				selectedMark = (TextView) rootView.findViewById(optionTextIds[i]);
				selectedMark.setText("√");
				if (getTargetFragment() != null) {
					Intent result = new Intent();
					result.putExtra("Index", i);
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
				}
				// Dialog screens are pushed on the parent's child manager, as
				// CurrentFilterContentFragment does, so that is the stack that must be popped.
				if (isDialog)
					getParentFragment().getChildFragmentManager().popBackStack();
				else
					getActivity().getFragmentManager().popBackStack();
				break;
			}
		}
	}
}
