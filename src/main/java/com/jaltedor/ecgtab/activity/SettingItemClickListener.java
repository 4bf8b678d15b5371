/*
 * Handles taps on the settings list. A new position updates the adapter's highlighted row, records
 * the index, asks the current content fragment to save, and swaps in a fresh
 * SettingContentFragment.
 */
package com.jaltedor.ecgtab.activity;

import android.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.dialog.SettingContentFragment;

/**
 * SettingItemClickListener
 * 
 * 
 *               Item点击监听器
 * 
 */
class SettingItemClickListener implements AdapterView.OnItemClickListener {
	final SettingActivity settingActivity;
	final SettingActivity.SettingItemAdapter itemCallback;

	SettingItemClickListener(SettingActivity settingactivity, SettingActivity.SettingItemAdapter settingitemcallback) {
		settingActivity = settingactivity;
		itemCallback = settingitemcallback;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		// Tapping the already selected row does nothing, so the content fragment is not rebuilt or
		// re-saved.
		if (settingActivity.selectedIndex != position) {
			// The adapter may be null; the selection and fragment swap still happen without it.
			if (itemCallback != null) {
				itemCallback.setSelectedPosition(position);
				itemCallback.notifyDataSetChanged();
			}

			settingActivity.selectedIndex = position;

			FragmentTransaction transaction = settingActivity.getFragmentManager().beginTransaction();
			// The outgoing fragment saves before it is replaced. This requires contentFragment to
			// be non-null on every tap that changes the selection.
			settingActivity.contentFragment.saveSettings();
			settingActivity.contentFragment = new SettingContentFragment();
			transaction.replace(R.id.ly_setting_content, settingActivity.contentFragment);
			transaction.commit();
		}
	}
}
