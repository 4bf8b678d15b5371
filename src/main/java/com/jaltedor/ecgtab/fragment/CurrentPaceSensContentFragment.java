/*
 * Shows the current pace sensitivity inside a dialog hosted by a CustomDialogFragment parent.
 * Tapping the row swaps in PaceSelectionFragment through the parent's child fragment manager, and
 * the chosen index comes back through onActivityResult.
 */
package com.jaltedor.ecgtab.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltedor.ecgtab.R;

public class CurrentPaceSensContentFragment extends Fragment implements OnClickListener{
	/**
	 * Index into SettingContentFragment.paceLabels, starting at 0.
	 */
	protected int paceIndex;
	/**
	 * Remembered in onClick so onActivityResult knows which row a result belongs to, since the
	 * request code is always 0.
	 */
	protected int clickedViewId;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// pace sensitivity selection returned
		if (resultCode == Activity.RESULT_OK) {
			switch (clickedViewId){
			case R.id.layout_pace_sens:
				// Falls back to 0 if the result carries no "Index" extra.
				paceIndex = data.getIntExtra("Index", 0);
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		FragmentTransaction tran = getParentFragment().getChildFragmentManager().beginTransaction();
		tran.setCustomAnimations(R.animator.fragment_slide_in_from_right,
				 R.animator.fragment_slide_out_to_left, R.animator.fragment_slide_in_from_left,
				 R.animator.fragment_slide_out_to_right);
		Fragment fragment = null;
		Bundle bundle = null;
		clickedViewId = v.getId();
		switch (v.getId()) {
		case R.id.layout_pace_sens:
			bundle = new Bundle();
			bundle.putInt("Index", paceIndex);
			bundle.putBoolean("IsDialog", true);
			fragment = new PaceSelectionFragment();
			((CustomDialogFragment)getParentFragment()).setOkEnabled(false);
			break;
		}
		if (fragment!=null){
			fragment.setArguments(bundle);
			// Makes this fragment the receiver of the selection result.
			fragment.setTargetFragment(this, 0);
			tran.replace(R.id.ly_dialog_content, fragment);
			//add the transaction to the back stack
			tran.addToBackStack(null);
			tran.commit();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.fragment_dialog_pace, container,false);
		 //set Pace sensitivity
		((TextView)view.findViewById(R.id.tv_pace_sens)).setText(SettingContentFragment.paceLabels[paceIndex]);
		
		 view.findViewById(R.id.layout_pace_sens).setOnClickListener(this);
		 ((CustomDialogFragment)getParentFragment()).setOkEnabled(true);
		 return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
