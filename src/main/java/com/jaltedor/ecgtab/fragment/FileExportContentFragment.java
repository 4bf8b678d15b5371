/*
 * Builds the file export options page inside a custom dialog: data format, image format, image
 * mode and a preview switch. The owner must call the setters before the page is created. Tapping a
 * format or mode row replaces this page in the dialog's content area with a selection fragment
 * that starts from the current index and has this fragment as its target. Results arriving in
 * onActivityResult are matched to the tapped row. Going back recreates this view, which redraws
 * the labels from the updated indices.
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
import android.widget.Switch;
import android.widget.TextView;

import com.jaltedor.ecgtab.AppSettings;
import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.config.AppFeatures;

/**
 * @描述: 文件导出选项界面
 *
 */
public class FileExportContentFragment extends Fragment implements View.OnClickListener {

	protected boolean standardLead;		//是否常规导联
	protected int leadSystem;			//导联模式
	/**
	 * Remembers the last tapped row so onActivityResult, whose requestCode is always 0 here, knows
	 * which index to update.
	 */
	protected int requestViewId;		//请求事件的界面ID
	/**
	 * Used directly as an index into SettingContentFragment.datFormatLabels, so it must stay
	 * within that array's bounds.
	 */
	protected int datFormatIndex;		//当前DAT数据导出格式
	protected int imgFormatIndex;		//当前图片导出格式
	protected int imgModeIndex;			//当前图片导出模式
	/**
	 * Mirrors the switch so the choice survives the view being rebuilt, because onCreateView
	 * copies it back into the new switch.
	 */
	protected boolean previewChecked;	//是否预览
	private Switch previewSwitch;		//预览选项开关
	/**
	 * False by default, which hides every image row in onCreateView.
	 */
	protected boolean imgOptionsEnabled = false;	//图片选项是否显示
	
	/**
	 * These setters must run before onCreate and onCreateView, which read the values they set.
	 */
	public void setStandardLead(boolean standardLead) {
		this.standardLead = standardLead;
	}
	
	public void setLeadSystem(int leadSystem) {
		this.leadSystem = leadSystem;
	}
	
	public void setImgOptionsEnabled(boolean enabled) {
		this.imgOptionsEnabled = enabled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without RESULT_OK every index keeps its value. A result with no "Index" extra resets the
		// matching index to 0.
		if (resultCode == Activity.RESULT_OK) {
			if (requestViewId == R.id.layout_export_dat_format) {
				datFormatIndex = data.getIntExtra("Index", 0);
			} else if (requestViewId == R.id.layout_export_img_format) {
				imgFormatIndex = data.getIntExtra("Index", 0);
			} else if (requestViewId == R.id.layout_export_img_mode) {
				imgModeIndex = data.getIntExtra("Index", 0);
			} else if (requestViewId == R.id.layout_export_img_preview) {
				// For the preview row the live switch state is copied, since the row opens no
				// selection page.
				previewChecked = previewSwitch.isChecked();
			}
		}
	}

	//选项点击事件处理
	@Override
	public void onClick(View v) {
		Fragment fragment = null;
		Bundle b = null;
		// The transaction runs on the parent's child manager, so the selection page replaces this
		// one inside ly_dialog_content rather than in the activity.
		FragmentTransaction trans = getParentFragment().getChildFragmentManager().beginTransaction();
		trans.setCustomAnimations(
				R.animator.fragment_slide_in_from_right, R.animator.fragment_slide_out_to_left,
				R.animator.fragment_slide_in_from_left, R.animator.fragment_slide_out_to_right);
		// Recorded for every tap, the preview row included, before the branch below.
		requestViewId = v.getId();	//设置请求事件的界面ID
		if (v.getId() == R.id.layout_export_dat_format) {
			b = new Bundle();
			b.putInt("Index", datFormatIndex);
			b.putBoolean("IsDialog", true);
			b.putBoolean("IsStandardLead", standardLead);
			// OK is disabled while a selection page is shown, and onCreateView enables it again
			// when this page comes back.
			fragment = new DatFormatSelectionFragment();
			((CustomDialogFragment) getParentFragment()).setOkEnabled(false);
		} else if (v.getId() == R.id.layout_export_img_format) {
			b = new Bundle();
			b.putInt("Index", imgFormatIndex);
			b.putBoolean("IsDialog", true);
			fragment = new ImgFormatSelectionFragment();
			((CustomDialogFragment) getParentFragment()).setOkEnabled(false);
		} else if (v.getId() == R.id.layout_export_img_mode) {
			// With non-standard leads the mode row opens nothing because fragment stays null,
			// which matches the fixed mode label shown in onCreateView.
			if (standardLead) {
				b = new Bundle();
				b.putBoolean("IsDialog", true);
				b.putInt("Index", imgModeIndex);
				b.putInt("LeadSystem", leadSystem);
				b.putBoolean("IsStandardLead", standardLead);
				fragment = new PrintModeSelectionFragment();
				((CustomDialogFragment) getParentFragment()).setOkEnabled(false);
			}
		} else if (v.getId() == R.id.layout_export_img_preview) {
			// The preview row flips the switch in place and opens no page.
			previewSwitch.toggle();
			previewChecked = previewSwitch.isChecked();
		}
		if (fragment != null) {
			fragment.setArguments(b);
			fragment.setTargetFragment(this, 0);
			trans.replace(R.id.ly_dialog_content, fragment);
			// The back stack entry lets back navigation return to this page, and returning
			// rebuilds its view.
			trans.addToBackStack(null);
			trans.commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This step reads leadSystem, so setLeadSystem must be called before the fragment is
		// created.
		super.onCreate(savedInstanceState);
		//根据导联模式设置模式显示名
		if (leadSystem != AppSettings.NO_LEAD_SYSTEM) {
			// Skipped for NO_LEAD_SYSTEM, which leaves the shared labels as they were. It runs
			// before onCreateView reads those labels.
			SettingContentFragment.initLabelsForLeadSystem(AppSettings.convertLeadSystem(leadSystem));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dialog_export, container, false);
		//设置选项显示内容
		TextView tv = (TextView) rootView.findViewById(R.id.tv_export_dat_format);
		// The label is looked up by position, so datFormatIndex 2 shows datFormatLabels[2].
		tv.setText(SettingContentFragment.datFormatLabels[datFormatIndex]);
		tv = (TextView) rootView.findViewById(R.id.tv_export_img_format);
		tv.setText(SettingContentFragment.imgFormatLabels[imgFormatIndex]);
		if (standardLead) {
			tv = (TextView) rootView.findViewById(R.id.tv_export_img_mode);
			tv.setText(SettingContentFragment.printModeLabels[imgModeIndex]);
		} else {
			tv = (TextView) rootView.findViewById(R.id.tv_export_img_mode);
			// Non-standard leads always show this one label, whatever imgModeIndex holds.
			tv.setText(SettingContentFragment.printModeL6x1Label);
		}
		previewSwitch = (Switch) rootView.findViewById(R.id.switch_export_img_preview);
		previewSwitch.setChecked(previewChecked);
		// When the data format is locked the row gets no listener, so tapping it does nothing.
		if (!AppFeatures.clientConfig.datFormatLocked) {
			rootView.findViewById(R.id.layout_export_dat_format).setOnClickListener(this);
		}
		rootView.findViewById(R.id.layout_export_img_format).setOnClickListener(this);
		rootView.findViewById(R.id.layout_export_img_mode).setOnClickListener(this);
		// After these listeners are set, OK is re-enabled on every rebuild, which undoes the
		// disable done when a selection page was opened.
		rootView.findViewById(R.id.layout_export_img_preview).setOnClickListener(this);
		((CustomDialogFragment) getParentFragment()).setOkEnabled(true);
		//根据图片选项开关设置图片选项显示状态
		if (!imgOptionsEnabled) {
			// Each hidden row takes its gap view with it, so no empty divider is left.
			rootView.findViewById(R.id.layout_export_img_format).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_export_img_format).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_export_img_mode).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_export_img_mode).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_export_img_preview).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_export_img_preview).setVisibility(View.GONE);
		} else {
			// Index 0 is the off entry of the image format list, so with no image format only the
			// format row remains. Picking JPEG, index 2, skips this branch and shows all three
			// image rows.
			if (imgFormatIndex == 0) {
				rootView.findViewById(R.id.layout_export_img_mode).setVisibility(View.GONE);
				rootView.findViewById(R.id.view_gap_export_img_mode).setVisibility(View.GONE);
				rootView.findViewById(R.id.layout_export_img_preview).setVisibility(View.GONE);
				rootView.findViewById(R.id.view_gap_export_img_preview).setVisibility(View.GONE);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
