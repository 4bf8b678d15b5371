/*
 * Shows the export, print and report retrieval choices inside a custom dialog and closes the
 * dialog as soon as one is tapped, recording which one it was. The parent's OK button is disabled,
 * so tapping a row is the only way to choose, and getAction is read afterwards to learn the
 * choice. The report row appears only in one app version.
 */
package com.jaltedor.ecgtab.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.config.APP;

/**
 * @描述: 导出或打印选项界面
 *
 */
public class ExportOrPrintContentFragment extends Fragment implements View.OnClickListener {

	/**
	 * Must be set through setDialog before any row is tapped, because onClick calls
	 * dismissWithResult on it.
	 */
	private CustomDialogFragment dialog = null;		//对话框实例
	/**
	 * Stays 0 (export) until a row is tapped, so a caller that reads it without a tap gets export.
	 */
	private int action = 0;							//0：导出；1：打印；2：调阅

	/**
	 * 获取当前选择的操作
	 * @return 操作，0：导出；1：打印；2：调阅
	 */
	public int getAction() {
		return action;
	}

	protected void setDialog(CustomDialogFragment dialog) {
		this.dialog = dialog;
	}

	//选项点击事件处理
	@Override
	public void onClick(View v) {
		// Each branch sets action before dismissing, so code run on dismissal already sees the new
		// value. Taps on any other view change nothing.
		if (v.getId() == R.id.layout_export_or_print_export) {
			action = 0;
			dialog.dismissWithResult(true);
		} else if (v.getId() == R.id.layout_export_or_print_print) {
			action = 1;
			dialog.dismissWithResult(true);
		} else if (v.getId() == R.id.layout_export_or_print_get_report) {
			action = 2;
			dialog.dismissWithResult(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dialog_export_or_print, container, false);
		rootView.findViewById(R.id.layout_export_or_print_export).setOnClickListener(this);
		rootView.findViewById(R.id.layout_export_or_print_print).setOnClickListener(this);
		rootView.findViewById(R.id.layout_export_or_print_get_report).setOnClickListener(this);
		// The report row and its gap line are set in both branches, so their visibility never
		// depends on the layout's default.
		if (APP.version == APP.VER.ZKYS) {
			rootView.findViewById(R.id.layout_export_or_print_get_report).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.view_gap_export_or_print_get_report).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.layout_export_or_print_get_report).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_gap_export_or_print_get_report).setVisibility(View.GONE);
		}
		((CustomDialogFragment) getParentFragment()).setOkEnabled(false);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
