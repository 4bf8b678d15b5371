/*
 * Builds the print settings page inside an ExportDialogFragment, with an image format row and an
 * image print mode row, each labelled from its index field. Tapping a row opens a selection
 * fragment in the dialog's content area on the back stack, with this fragment as target, and
 * disables the parent's OK. The chosen Index returns through onActivityResult, and lastClickedId
 * decides which field receives it. OK is enabled again whenever this view is rebuilt.
 */
package com.jaltedor.ecgtab.dialog;

import android.app.Activity;
import android.app.Fragment;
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

public class PrintFragment extends Fragment implements View.OnClickListener {

    private View rootView = null;
    protected int imgFormatIndex;
    /**
     * Index into printModeOptions when is12Lead is set, otherwise into printMode6x1Options, so it
     * must be valid for whichever array is12Lead selects.
     */
    protected int imgModeIndex;
    /**
     * Needed because both selection pages are started with request code 0.
     */
    private int lastClickedId;
    protected boolean is12Lead;
    protected boolean formatVisible = false;

    public void setIs12Lead(boolean is12Lead) {
        this.is12Lead = is12Lead;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK change nothing; a missing Index extra yields 0.
        if (resultCode == Activity.RESULT_OK) {
            if (lastClickedId == R.id.layout_export_img_format) {
                imgFormatIndex = data.getIntExtra("Index", 0);
            }else if (lastClickedId == R.id.layout_export_img_mode) {
                imgModeIndex = data.getIntExtra("Index", 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Logger.e("PrintContentFragment - button clicked.");
        Fragment target = null;
        Bundle args = null;
        // Using the parent's child manager keeps the swap inside the dialog; the transaction is
        // committed only when one of the two rows was clicked.
        FragmentTransaction ftStart = getParentFragment().getChildFragmentManager().beginTransaction();
        ftStart.setCustomAnimations(R.animator.fragment_slide_in_from_right, R.animator.fragment_slide_out_to_left,
                R.animator.fragment_slide_in_from_left, R.animator.fragment_slide_out_to_right);
        lastClickedId = v.getId();

        if (v.getId() == R.id.layout_export_img_format) {
            // image format selection
            args = new Bundle();
            args.putInt("Index", imgFormatIndex);
            args.putBoolean("IsDialog", true);
            target = new ImgFormatSelectionFragment();
            ExportDialogFragment parent = (ExportDialogFragment) getParentFragment();
            // OK stays off until onCreateView runs again after the selection page is popped.
            parent.setOkEnabled(false);
        } else if (v.getId() == R.id.layout_export_img_mode) {
            // image print mode selection
            args = new Bundle();
            args.putInt("Index", imgModeIndex);
            args.putBoolean("IsDialog", true);
            args.putBoolean("Is12Lead", is12Lead);
            target = new SelectionPrintModeFragment();
            ExportDialogFragment parent = (ExportDialogFragment) getParentFragment();
            parent.setOkEnabled(false);
        }

        if (null != target && null != args) {
            target.setArguments(args);
            target.setTargetFragment(this, 0);
            ftStart.replace(R.id.ly_dialog_content, target);
            // Back pops the selection page, which recreates this view and refreshes both labels
            // from the fields.
            ftStart.addToBackStack(null);
            ftStart.commit();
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
        rootView = inflater.inflate(R.layout.fragment_dialog_print, container, false);

        // update initial values
        TextView tv = (TextView) rootView.findViewById(R.id.tv_export_img_format);
        tv.setText(SettingContentFragment.imgFormatOptions[imgFormatIndex]);
        // Mode text comes from the 12-lead array or the 6x1 array, matching the Is12Lead value
        // sent to SelectionPrintModeFragment.
        if (is12Lead) {
            tv = (TextView) rootView.findViewById(R.id.tv_export_img_mode);
            tv.setText(SettingContentFragment.printModeOptions[imgModeIndex]);
        } else {
            tv = (TextView) rootView.findViewById(R.id.tv_export_img_mode);
            tv.setText(SettingContentFragment.printMode6x1Options[imgModeIndex]);
        }

        rootView.findViewById(R.id.layout_export_img_format).setOnClickListener(this);
        rootView.findViewById(R.id.layout_export_img_mode).setOnClickListener(this);

        ExportDialogFragment parent = (ExportDialogFragment) getParentFragment();
        // Re-enabled on every view creation, including the return from a selection page.
        parent.setOkEnabled(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
