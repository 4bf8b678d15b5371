/*
 * Shows the four current filter choices (ac, bl, emg, lp) inside the export dialog and lets the
 * user change each one. Tapping a row records its view id, pushes the matching selection fragment
 * onto the parent's child back stack with the current index and an IsDialog flag, and disables the
 * dialog's OK button. A RESULT_OK result reaching onActivityResult stores the returned Index in
 * the field for the recorded row. When the stack pops back here, onCreateView rebuilds the labels
 * from the four indexes and enables OK again.
 */
package com.jaltedor.ecgtab.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltedor.ecgtab.R;
import common.util.log.Logger;

public class FilterFragment extends Fragment implements View.OnClickListener {

    /**
     * Positions into SettingContentFragment's ac, bl, emg and lp option arrays; each must stay
     * inside its array's bounds or onCreateView throws when it sets the labels.
     */
    protected int acIndex;
    protected int blIndex;
    protected int emgIndex;
    protected int lpIndex;

    private View rootView = null;
    /**
     * View id of the last tapped row, which onActivityResult uses to decide which index the
     * returned value replaces.
     */
    private int clickedId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code leaves every index unchanged, and a missing Index extra sets the
        // chosen index to 0.
        if (resultCode == Activity.RESULT_OK) {
            if (clickedId == R.id.layout_filter_ac) {
                acIndex = data.getIntExtra("Index", 0);
            } else if (clickedId == R.id.layout_filter_bl) {
                blIndex = data.getIntExtra("Index", 0);
            } else if (clickedId == R.id.layout_filter_emg) {
                emgIndex = data.getIntExtra("Index", 0);
            } else if (clickedId == R.id.layout_filter_lp) {
                lpIndex = data.getIntExtra("Index", 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Logger.e("CurrentFilterContentFragment - button clicked.");
        Bundle arguments = null;
        Fragment targetFragment = null;
        // The transaction runs on the parent's child manager, so this fragment must be nested in
        // an ExportDialogFragment, which the casts below also assume.
        FragmentManager manager = getParentFragment().getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The first pair animates moving forward to a selection screen; the second pair plays in
        // reverse when the back stack pops.
        transaction.setCustomAnimations(R.animator.fragment_slide_in_from_right, R.animator.fragment_slide_out_to_left,
            R.animator.fragment_slide_in_from_left, R.animator.fragment_slide_out_to_right);
        // Stored before branching so that the later result can be matched to the row that was
        // tapped.
        clickedId = v.getId();
        if (v.getId() == R.id.layout_filter_ac) {
            arguments = new Bundle();
            arguments.putInt("Index", acIndex);
            arguments.putBoolean("IsDialog", true);
            targetFragment = new AcFilterSelectionFragment();
            ((ExportDialogFragment)getParentFragment()).setOkEnabled(false);
        } else if (v.getId() == R.id.layout_filter_bl) {
            arguments = new Bundle();
            arguments.putInt("Index", blIndex);
            arguments.putBoolean("IsDialog", true);
            targetFragment = new BlFilterSelectionFragment();
            ((ExportDialogFragment)getParentFragment()).setOkEnabled(false);
        } else if (v.getId() == R.id.layout_filter_emg) {
            arguments = new Bundle();
            arguments.putInt("Index", emgIndex);
            arguments.putBoolean("IsDialog", true);
            targetFragment = new EmgFilterSelectionFragment();
            ((ExportDialogFragment)getParentFragment()).setOkEnabled(false);
        } else if (v.getId() == R.id.layout_filter_lp) {
            arguments = new Bundle();
            arguments.putInt("Index", lpIndex);
            arguments.putBoolean("IsDialog", true);
            targetFragment = new LpFilterSelectionFragment();
            ((ExportDialogFragment)getParentFragment()).setOkEnabled(false);
        }

        // A click on any other view leaves both values null, so nothing is committed.
        if (targetFragment != null && arguments != null) {
            targetFragment.setArguments(arguments);
            // Making this fragment the target with request code 0 is what links the selection
            // screen to onActivityResult here.
            targetFragment.setTargetFragment(this, 0);
            transaction.replace(R.id.ly_dialog_content, targetFragment);
            // Adding to the back stack lets a pop bring this fragment back with a fresh view
            // showing the updated labels.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_dialog_filter, container, false);

        ((TextView)rootView.findViewById(R.id.tv_filter_ac)).setText(SettingContentFragment.acFilterOptions[acIndex]);
        ((TextView)rootView.findViewById(R.id.tv_filter_bl)).setText(SettingContentFragment.blFilterOptions[blIndex]);
        ((TextView)rootView.findViewById(R.id.tv_filter_emg)).setText(SettingContentFragment.emgFilterOptions[emgIndex]);
        ((TextView)rootView.findViewById(R.id.tv_filter_lp)).setText(SettingContentFragment.lpFilterOptions[lpIndex]);

        // All four rows share this fragment's onClick, which tells them apart only by view id.
        rootView.findViewById(R.id.layout_filter_ac).setOnClickListener(this);
        rootView.findViewById(R.id.layout_filter_bl).setOnClickListener(this);
        rootView.findViewById(R.id.layout_filter_emg).setOnClickListener(this);
        rootView.findViewById(R.id.layout_filter_lp).setOnClickListener(this);

        ((ExportDialogFragment)getParentFragment()).setOkEnabled(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
