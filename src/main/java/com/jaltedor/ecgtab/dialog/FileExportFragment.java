/*
 * Builds the export settings page inside an ExportDialogFragment: data format, image format and
 * image print mode rows labelled from this fragment's index fields, plus an image preview switch.
 * Tapping a format or mode row opens a selection fragment on the back stack with this fragment as
 * target and disables the parent's OK. The chosen Index returns through onActivityResult, where
 * lastClickedId decides which field it updates. The preview row only flips the switch, and OK is
 * enabled again whenever this view is rebuilt.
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
import android.widget.Switch;
import android.widget.TextView;

import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.R;
import common.util.log.Logger;

public class FileExportFragment extends Fragment implements View.OnClickListener {

    private View rootView = null;
    /**
     * Each index selects an entry of a SettingContentFragment option array in onCreateView, so it
     * must be in range for that array.
     */
    protected int datFormatIndex;
    protected int imgFormatIndex;
    protected int imgModeIndex;
    protected boolean previewChecked;
    private Switch previewSwitch;
    /**
     * All selection pages are started with request code 0, so this id is what tells
     * onActivityResult which setting a result is for.
     */
    private int lastClickedId;
    protected boolean is12Lead;
    /**
     * False by default, which hides the image format, mode and preview rows; like is12Lead, it is
     * only read in onCreateView.
     */
    protected boolean formatVisible = false;

    public void setIs12Lead(boolean is12Lead) {
        this.is12Lead = is12Lead;
    }

    public void setFormatVisible(boolean formatVisible) {
        this.formatVisible = formatVisible;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes change nothing; a missing Index extra falls back to 0.
        if (resultCode == Activity.RESULT_OK) {
            if (lastClickedId == R.id.layout_export_dat_format) {
                datFormatIndex = data.getIntExtra("Index", 0);
            } else if (lastClickedId == R.id.layout_export_img_format) {
                imgFormatIndex = data.getIntExtra("Index", 0);
            }else if (lastClickedId == R.id.layout_export_img_mode) {
                imgModeIndex = data.getIntExtra("Index", 0);
            }else if (lastClickedId == R.id.layout_export_img_preview) {
                previewChecked = previewSwitch.isChecked();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Logger.e("FileExportContentFragment - button clicked.");
        Fragment target = null;
        Bundle args = null;
        // Runs on the parent's child manager so the selection page replaces this one inside the
        // dialog; it is committed only when a selection page is built below.
        FragmentTransaction ftStart = getParentFragment().getChildFragmentManager().beginTransaction();
        // Pages enter from the right and leave to the left, and the pop animations reverse that on
        // back.
        ftStart.setCustomAnimations(R.animator.fragment_slide_in_from_right, R.animator.fragment_slide_out_to_left,
                R.animator.fragment_slide_in_from_left, R.animator.fragment_slide_out_to_right);
        lastClickedId = v.getId();

        if (v.getId() == R.id.layout_export_dat_format) {
            // data format selection
            args = new Bundle();
            args.putInt("Index", datFormatIndex);
            args.putBoolean("IsDialog", true);
            args.putBoolean("Is12Lead", is12Lead);
            target = new DataFormatSelectionFragment();
            ExportDialogFragment parent = (ExportDialogFragment) getParentFragment();
            // OK stays off until onCreateView runs again after the selection page is popped.
            parent.setOkEnabled(false);
        } else if (v.getId() == R.id.layout_export_img_format) {
            // image format selection
            args = new Bundle();
            args.putInt("Index", imgFormatIndex);
            args.putBoolean("IsDialog", true);
            target = new ImgFormatSelectionFragment();
            ExportDialogFragment parent = (ExportDialogFragment) getParentFragment();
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
        } else if (v.getId() == R.id.layout_export_img_preview) {
            // directly toggle
            previewSwitch.toggle();
            previewChecked = previewSwitch.isChecked();
        }

        if (null != target && null != args) {
            target.setArguments(args);
            target.setTargetFragment(this, 0);
            ftStart.replace(R.id.ly_dialog_content, target);
            // Back pops the selection page and recreates this view, which then shows the updated
            // labels.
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
        rootView = inflater.inflate(R.layout.fragment_dialog_export, container, false);

        // update initial values
        TextView tv = (TextView) rootView.findViewById(R.id.tv_export_dat_format);
        // Labels are read from the fields on every view creation, which is how a choice made on a
        // selection page appears.
        tv.setText(SettingContentFragment.datFormatOptions[datFormatIndex]);
        tv = (TextView) rootView.findViewById(R.id.tv_export_img_format);
        tv.setText(SettingContentFragment.imgFormatOptions[imgFormatIndex]);
        if (is12Lead) {
            tv = (TextView) rootView.findViewById(R.id.tv_export_img_mode);
            tv.setText(SettingContentFragment.printModeOptions[imgModeIndex]);
        } else {
            tv = (TextView) rootView.findViewById(R.id.tv_export_img_mode);
            tv.setText(SettingContentFragment.printMode6x1Options[imgModeIndex]);
        }
        previewSwitch = (Switch)rootView.findViewById(R.id.switch_export_img_preview);
        previewSwitch.setChecked(previewChecked);

        // While ECG_Main_Activity.isEcgNet is set, the data format row gets no listener and cannot
        // be opened.
        if (!ECG_Main_Activity.isEcgNet) {
            rootView.findViewById(R.id.layout_export_dat_format).setOnClickListener(this);
        }
        rootView.findViewById(R.id.layout_export_img_format).setOnClickListener(this);
        rootView.findViewById(R.id.layout_export_img_mode).setOnClickListener(this);
        rootView.findViewById(R.id.layout_export_img_preview).setOnClickListener(this);

        ExportDialogFragment parent = (ExportDialogFragment) getParentFragment();
        parent.setOkEnabled(true);
        // Example: formatVisible false hides all three image rows and their gaps; true with
        // imgFormatIndex 0 hides only mode and preview; true with any other index leaves every row
        // shown.
        if (!formatVisible) {
            rootView.findViewById(R.id.layout_export_img_format).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_gap_export_img_format).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_export_img_mode).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_gap_export_img_mode).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_export_img_preview).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_gap_export_img_preview).setVisibility(View.GONE);
        } else if (imgFormatIndex == 0) {
            rootView.findViewById(R.id.layout_export_img_mode).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_gap_export_img_mode).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_export_img_preview).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_gap_export_img_preview).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
