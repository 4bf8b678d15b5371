/*
 * Shows the print dialog's content, a row for image format and a row for image mode, inside a
 * parent fragment that must be a CustomDialogFragment. Tapping a row replaces this fragment in the
 * parent's ly_dialog_content with a selection fragment. It passes that fragment the current index,
 * makes this fragment its target, and disables the parent's OK button. The chosen index comes back
 * through onActivityResult, keyed by clickedViewId. When the back stack returns here, onCreateView
 * redraws both labels and re-enables OK.
 */
package com.jaltedor.ecgtab.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltedor.ecgtab.AppSettings;
import com.jaltedor.ecgtab.R;

/**
 * Print content fragment to display print options
 *
 */

public class PrintContentFragment extends Fragment implements View.OnClickListener {
    /**
     * Lead system id given through setLeadSystem. onCreate compares it with
     * AppSettings.currentLeadSystem, and it is passed on to the print mode picker.
     */
    protected int leadSystem;
    /**
     * When false, the mode row shows a fixed label and tapping it opens nothing.
     */
    protected boolean standardLead;

    /**
     * Index into SettingContentFragment.imgFormatLabels, starting at 0. onCreateView indexes that
     * array directly, so the value must stay in range.
     */
    protected int imgFormatIndex;
    /**
     * Index into SettingContentFragment.printModeLabels, starting at 0 and used only when
     * standardLead is true.
     */
    protected int imgModeIndex;

    /**
     * Records which row opened the current picker, so onActivityResult knows which index the
     * returned "Index" extra belongs to.
     */
    protected int clickedViewId;

    /**
     * Set standard lead flag
     * @param standardLead standard lead flag
     */
    public void setStandardLead(boolean standardLead) {
        this.standardLead = standardLead;
    }

    /**
     * Set lead system id
     * @param leadSystem lead system id
     */
    public void setLeadSystem(int leadSystem) {
        this.leadSystem = leadSystem;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK result updates an index, and a missing "Index" extra falls back to 0.
        // Any other result code leaves both indices as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (clickedViewId == R.id.layout_export_img_format) {
                imgFormatIndex = data.getIntExtra("Index", 0);
            } else if (clickedViewId == R.id.layout_export_img_mode) {
                imgModeIndex = data.getIntExtra("Index", 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Bundle arguments = null;
        Fragment newFragment = null;

        // Uses the parent's child manager because this fragment sits in the parent's
        // ly_dialog_content container, which the replace below targets.
        FragmentManager childFragmentManager = getParentFragment().getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // The four animators are enter, exit, pop enter and pop exit. The picker slides in from
        // the right, and the slide reverses when it is popped.
        transaction.setCustomAnimations(R.animator.fragment_slide_in_from_right,
                R.animator.fragment_slide_out_to_left,
                R.animator.fragment_slide_in_from_left,
                R.animator.fragment_slide_out_to_right);

        // Stored before branching so the later result can be matched to the row that was tapped.
        clickedViewId = v.getId();

        // OK is disabled while a picker is open and is re-enabled by onCreateView once this
        // fragment's view is rebuilt.
        if (v.getId() == R.id.layout_export_img_format) {
            arguments = new Bundle();
            arguments.putBoolean("IsDialog", true);
            arguments.putInt("Index", imgFormatIndex);

            newFragment = new ImgFormatSelectionFragment();
            ((CustomDialogFragment) getParentFragment()).setOkEnabled(false);
        } else if ((v.getId() == R.id.layout_export_img_mode) && standardLead) {
            // The mode picker also receives the lead system and the standard flag.
            arguments = new Bundle();
            arguments.putBoolean("IsDialog", true);
            arguments.putInt("Index", imgModeIndex);
            arguments.putInt("LeadSystem", leadSystem);
            arguments.putBoolean("IsStandardLead", standardLead);

            newFragment = new PrintModeSelectionFragment();
            ((CustomDialogFragment) getParentFragment()).setOkEnabled(false);
        }

        // newFragment stays null when the mode row is tapped without standardLead, or when any
        // other view is tapped. In that case the begun transaction is never committed.
        if (newFragment != null) {
            newFragment.setArguments(arguments);
            // Makes this fragment the picker's target, the route by which its choice can return to
            // onActivityResult.
            newFragment.setTargetFragment(this, 0);
            transaction.replace(R.id.ly_dialog_content, newFragment);
            // Pressing back pops this transaction and recreates this fragment's view, so
            // onCreateView runs again with the updated index.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // labels are rebuilt only for a lead system other than the current one
        if (leadSystem != AppSettings.currentLeadSystem) {
            // Rebuilds the static label arrays on SettingContentFragment that onCreateView reads,
            // after converting the id with AppSettings.convertLeadSystem. This only takes effect
            // if setLeadSystem ran before onCreate.
            SettingContentFragment.initLabelsForLeadSystem(AppSettings.convertLeadSystem(leadSystem));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_print, container, false);

        TextView tv = (TextView) v.findViewById(R.id.tv_export_img_format);
        // An imgFormatIndex outside imgFormatLabels would throw here.
        tv.setText(SettingContentFragment.imgFormatLabels[imgFormatIndex]);

        // Non-standard leads always show printModeL6x1Label, whatever imgModeIndex holds.
        if (standardLead) {
            tv = (TextView) v.findViewById(R.id.tv_export_img_mode);
            tv.setText(SettingContentFragment.printModeLabels[imgModeIndex]);
        } else {
            tv = (TextView) v.findViewById(R.id.tv_export_img_mode);
            tv.setText(SettingContentFragment.printModeL6x1Label);
        }

        // Both rows route to onClick, which decides what to open by the view id.
        v.findViewById(R.id.layout_export_img_format).setOnClickListener(this);
        v.findViewById(R.id.layout_export_img_mode).setOnClickListener(this);

        ((CustomDialogFragment) getParentFragment()).setOkEnabled(true);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Nothing else is released here. All fields are primitives that outlive the view, which
        // keeps the chosen indices across the back-stack round trip.
        super.onDestroyView();
    }
}
