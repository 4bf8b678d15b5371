/*
 * Dialog page that lists four filter settings, each shown by the label at its stored index in
 * SettingContentFragment's label arrays. Tapping a row records which row was tapped, disables the
 * parent dialog's OK button and pushes the matching selection fragment onto the parent's child
 * back stack, passing the current index and IsDialog and targeting this fragment. When the picker
 * reports RESULT_OK, onActivityResult stores the index for the recorded row. The picker then pops
 * back, and onCreateView runs again, which refreshes the labels and enables OK again.
 */
package com.jaltedor.ecgtab.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltedor.ecgtab.R;

public class CurrentFilterContentFragment extends Fragment implements View.OnClickListener {

	/**
	 * Each index must stay within its matching SettingContentFragment label array, because
	 * onCreateView indexes those arrays directly.
	 */
	protected int acIndex;
	protected int blIndex;
	protected int emgIndex;
	protected int lpIndex;

	/**
	 * Row id recorded on click, so onActivityResult knows which index the returned value belongs
	 * to.
	 */
	protected int selectedFilterId;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (selectedFilterId == R.id.layout_filter_ac) {
				// A missing extra falls back to option 0.
				acIndex = data.getIntExtra("Index", 0);
			} else if (selectedFilterId == R.id.layout_filter_bl) {
				blIndex = data.getIntExtra("Index", 0);
			} else if (selectedFilterId == R.id.layout_filter_emg) {
				emgIndex = data.getIntExtra("Index", 0);
			} else if (selectedFilterId == R.id.layout_filter_lp) {
				lpIndex = data.getIntExtra("Index", 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Bundle arg = null;
		Fragment frag = null;
		// Uses the parent's child manager, the same stack that the pickers pop in dialog mode.
		FragmentTransaction transWith = getParentFragment().getChildFragmentManager().beginTransaction();
		transWith.setCustomAnimations(
				R.animator.fragment_slide_in_from_right,
				R.animator.fragment_slide_out_to_left,
				R.animator.fragment_slide_in_from_left,
				R.animator.fragment_slide_out_to_right);

		selectedFilterId = v.getId();
		if (v.getId() == R.id.layout_filter_ac) {
			arg = new Bundle();
			arg.putInt("Index", acIndex);
			arg.putBoolean("IsDialog", true);
			frag = new AcFilterSelectionFragment();
			((CustomDialogFragment) getParentFragment()).setOkEnabled(false);
		} else if (v.getId() == R.id.layout_filter_bl) {
			arg = new Bundle();
			arg.putInt("Index", blIndex);
			arg.putBoolean("IsDialog", true);
			frag = new BlFilterSelectionFragment();
			((CustomDialogFragment) getParentFragment()).setOkEnabled(false);
		} else if (v.getId() == R.id.layout_filter_emg) {
			arg = new Bundle();
			arg.putInt("Index", emgIndex);
			arg.putBoolean("IsDialog", true);
			frag = new EmgFilterSelectionFragment();
			((CustomDialogFragment) getParentFragment()).setOkEnabled(false);
		} else if (v.getId() == R.id.layout_filter_lp) {
			arg = new Bundle();
			arg.putInt("Index", lpIndex);
			arg.putBoolean("IsDialog", true);
			frag = new LpFilterSelectionFragment();
			((CustomDialogFragment) getParentFragment()).setOkEnabled(false);
		}
		if (frag != null) {
			frag.setArguments(arg);
			// Makes this fragment the receiver of the picker's onActivityResult call.
			frag.setTargetFragment(this, 0);
			transWith.replace(R.id.ly_dialog_content, frag);
			// The back-stack entry lets the picker's popBackStack bring this page back.
			transWith.addToBackStack(null);
			transWith.commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dialog_filter, container, false);

		((TextView)rootView.findViewById(R.id.tv_filter_ac)).setText(SettingContentFragment.acFilterLabels[acIndex]);
		((TextView)rootView.findViewById(R.id.tv_filter_bl)).setText(SettingContentFragment.blFilterLabels[blIndex]);
		((TextView)rootView.findViewById(R.id.tv_filter_emg)).setText(SettingContentFragment.emgFilterLabels[emgIndex]);
		((TextView)rootView.findViewById(R.id.tv_filter_lp)).setText(SettingContentFragment.lpFilterLabels[lpIndex]);

		// Listeners are attached again on each view creation, because the view is rebuilt when a
		// picker pops.
		rootView.findViewById(R.id.layout_filter_ac).setOnClickListener(this);
		rootView.findViewById(R.id.layout_filter_bl).setOnClickListener(this);
		rootView.findViewById(R.id.layout_filter_emg).setOnClickListener(this);
		rootView.findViewById(R.id.layout_filter_lp).setOnClickListener(this);
		((CustomDialogFragment) getParentFragment()).setOkEnabled(true);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
