/*
 * Shows the settings screen: a list of categories beside a SettingContentFragment that holds their
 * content. Flags in ECG_Main_Activity pick one of five category sets. onCreate fills itemTitles
 * and itemCount for that set, and buildItemList pairs each title with the icon array chosen by the
 * same flags in the same order. Pressing Back, by key or by the menu's back item, makes the
 * fragment save its settings and returns RESULT_OK with two flags read from the fragment; leaving
 * any other way keeps RESULT_CANCELED.
 */
package com.jaltedor.ecgtab.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.dialog.SettingContentFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends Activity
{
    /**
     * Assigned in onCreate before the transaction is committed; onKeyDown calls it to save
     * settings.
     */
    SettingContentFragment contentFragment;
    /**
     * Set to 0, the first category, in onCreate.
     */
    public int selectedIndex;

    /**
     * Number of filled entries in itemTitles, 7 to 9 depending on the set; buildItemList reads
     * exactly this many titles and icons.
     */
    private int itemCount;
    private String[] itemTitles;

    /**
     * Full set of 9 icons. Each icon array must list its icons in the same order and count as the
     * titles onCreate builds under the same condition. Otherwise icons land next to the wrong
     * titles, or the index runs past a shorter array.
     */
    private int [] iconsAll = {R.drawable.pic_setting_hospital_info,
                               R.drawable.pic_setting_ecg_record,
                               R.drawable.pic_setting_rhythm_lead,
                               R.drawable.pic_setting_print,
                               R.drawable.pic_setting_display_mode,
                               R.drawable.pic_setting_display_color,
                               R.drawable.pic_setting_filter,
                               R.drawable.pic_setting_auto_analysis,
                               R.drawable.pic_setting_others};

    /**
     * Used when isMsunsoft is set: 7 icons, with no hospital or print entry.
     */
    private int [] iconsEcgMode = {R.drawable.pic_setting_ecg_record,
                               R.drawable.pic_setting_rhythm_lead,
                               R.drawable.pic_setting_display_mode,
                               R.drawable.pic_setting_display_color,
                               R.drawable.pic_setting_filter,
                               R.drawable.pic_setting_auto_analysis,
                               R.drawable.pic_setting_others};

    /**
     * Used outside standard mode: 8 icons, without auto analysis.
     */
    private int [] iconsNoAnalysis = {R.drawable.pic_setting_hospital_info,
            R.drawable.pic_setting_ecg_record,
            R.drawable.pic_setting_rhythm_lead,
            R.drawable.pic_setting_print,
            R.drawable.pic_setting_display_mode,
            R.drawable.pic_setting_display_color,
            R.drawable.pic_setting_filter,
            R.drawable.pic_setting_others};

    /**
     * Used in standard mode when web and EcgNet are both on: 8 icons, without print.
     */
    private int [] iconsNoPrint = {R.drawable.pic_setting_hospital_info,
            R.drawable.pic_setting_ecg_record,
            R.drawable.pic_setting_rhythm_lead,
            R.drawable.pic_setting_display_mode,
            R.drawable.pic_setting_display_color,
            R.drawable.pic_setting_filter,
            R.drawable.pic_setting_auto_analysis,
            R.drawable.pic_setting_others};

    /**
     * Used when launchMode is 2: 7 icons, without filter and auto analysis.
     */
    private int [] iconsMinimal = {R.drawable.pic_setting_hospital_info,
            R.drawable.pic_setting_ecg_record,
            R.drawable.pic_setting_rhythm_lead,
            R.drawable.pic_setting_print,
            R.drawable.pic_setting_display_mode,
            R.drawable.pic_setting_display_color,
            R.drawable.pic_setting_others};

    /**
     * Builds the adapter rows as maps keyed ST_Image and ST_Name, matching the from array in
     * onCreate. The condition chain must match the one in onCreate: isMsunsoft first, then
     * non-standard mode, then web with EcgNet, then launchMode 2.
     */
    private List<HashMap<String,Object>> buildItemList()
    {
        List<HashMap<String,Object>> itemList = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < itemCount; i++){
            HashMap<String,Object> item = new HashMap<String, Object>();
            if (ECG_Main_Activity.isMsunsoft) {
                item.put("ST_Image", iconsEcgMode[i]);
            } else if(!ECG_Main_Activity.isStandardMode) {
                item.put("ST_Image", iconsNoAnalysis[i]);
			} else if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isEcgNet){
				item.put("ST_Image", iconsNoPrint[i]);
			} else {
				if (ECG_Main_Activity.launchMode == 2)
					item.put("ST_Image", iconsMinimal[i]);
				else
					item.put("ST_Image", iconsAll[i]);
			}
            item.put("ST_Name", itemTitles[i]);
            // HashMap equality compares contents, so a row with the same icon and title as an
            // earlier one is dropped, and the list can end up shorter than itemCount.
            if (-1 == itemList.indexOf(item))
                itemList.add(item);
        }
        return itemList;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Same window setup as the report screen: full brightness only when bright screen is
        // enabled outside standard mode, full screen, and a landscape lock.
        if (ECG_Main_Activity.brightScreenEnabled && (ECG_Main_Activity.isStandardMode == false)){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = 1.0f;
            getWindow().setAttributes(lp);
        }
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (ECG_Main_Activity.isLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
        setContentView(R.layout.activity_setting);

        // Stays the result unless Back is pressed, when onKeyDown replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        // Sized for the largest set; only the first itemCount entries are filled and the rest stay
        // null.
        itemTitles = new String[9];
        // The set chosen here must be the one buildItemList picks icons for, so the two condition
        // chains keep the same order and the same counts.
        if (ECG_Main_Activity.isMsunsoft){
            itemTitles[0] = getResources().getString(R.string.st_itemtittle_machine);
            itemTitles[1] = getResources().getString(R.string.st_itemtittle_rhythm);
            itemTitles[2] = getResources().getString(R.string.st_itemtittle_display_format);
            itemTitles[3] = getResources().getString(R.string.st_itemtittle_display_color);
            itemTitles[4] = getResources().getString(R.string.st_itemtittle_filter);
            itemTitles[5] = getResources().getString(R.string.st_itemtittle_analysis);
            itemTitles[6] = getResources().getString(R.string.st_itemtittle_other);
            itemCount = 7;
        } else {
			if(!ECG_Main_Activity.isStandardMode) {
				itemTitles[0] = getResources().getString(R.string.st_itemtittle_hospital);
				itemTitles[1] = getResources().getString(R.string.st_itemtittle_machine);
				itemTitles[2] = getResources().getString(R.string.st_itemtittle_rhythm);
				itemTitles[3] = getResources().getString(R.string.st_itemtittle_print);
				itemTitles[4] = getResources().getString(R.string.st_itemtittle_display_format);
				itemTitles[5] = getResources().getString(R.string.st_itemtittle_display_color);
				itemTitles[6] = getResources().getString(R.string.st_itemtittle_filter);
				itemTitles[7] = getResources().getString(R.string.st_itemtittle_other);
				itemCount = 8;
			} else {
				if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isEcgNet){
					itemTitles[0] = getResources().getString(R.string.st_itemtittle_hospital);
					itemTitles[1] = getResources().getString(R.string.st_itemtittle_machine);
					itemTitles[2] = getResources().getString(R.string.st_itemtittle_rhythm);
					itemTitles[3] = getResources().getString(R.string.st_itemtittle_display_format);
					itemTitles[4] = getResources().getString(R.string.st_itemtittle_display_color);
					itemTitles[5] = getResources().getString(R.string.st_itemtittle_filter);
					itemTitles[6] = getResources().getString(R.string.st_itemtittle_analysis);
					itemTitles[7] = getResources().getString(R.string.st_itemtittle_other);
					itemCount = 8;
				} else {
					if (ECG_Main_Activity.launchMode == 2) {
						itemTitles[0] = getResources().getString(R.string.st_itemtittle_hospital);
						itemTitles[1] = getResources().getString(R.string.st_itemtittle_machine);
						itemTitles[2] = getResources().getString(R.string.st_itemtittle_rhythm);
						itemTitles[3] = getResources().getString(R.string.st_itemtittle_print);
						itemTitles[4] = getResources().getString(R.string.st_itemtittle_display_format);
						itemTitles[5] = getResources().getString(R.string.st_itemtittle_display_color);
						itemTitles[6] = getResources().getString(R.string.st_itemtittle_other);
						itemCount = 7;
					} else {
						itemTitles[0] = getResources().getString(R.string.st_itemtittle_hospital);
						itemTitles[1] = getResources().getString(R.string.st_itemtittle_machine);
						itemTitles[2] = getResources().getString(R.string.st_itemtittle_rhythm);
						itemTitles[3] = getResources().getString(R.string.st_itemtittle_print);
						itemTitles[4] = getResources().getString(R.string.st_itemtittle_display_format);
						itemTitles[5] = getResources().getString(R.string.st_itemtittle_display_color);
						itemTitles[6] = getResources().getString(R.string.st_itemtittle_filter);
						itemTitles[7] = getResources().getString(R.string.st_itemtittle_analysis);
						itemTitles[8] = getResources().getString(R.string.st_itemtittle_other);
						itemCount = 9;
					}
				}
			}
		}

        ListView settingItemList = (ListView)findViewById(R.id.lv_setting_item);
        SettingItemAdapter settingItemAdapter = new SettingItemAdapter(this,
                buildItemList(),
                R.layout.listview_setting_item,
                new String[]{"ST_Image","ST_Name"},
                new int[]{R.id.item_image,R.id.item_name});
        settingItemList.setAdapter(settingItemAdapter);
        settingItemList.setOnItemClickListener(new SettingItemClickListener(this,settingItemAdapter));

        // Starts with the first category selected, matching the adapter's initial selectedPosition
        // of 0.
        selectedIndex = 0;

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Kept in a field because onKeyDown needs it; commit schedules the add rather than running
        // it at once.
        contentFragment = new SettingContentFragment();
        fragmentTransaction.add(R.id.ly_setting_content,contentFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    /**
     * SimpleAdapter that highlights the row at selectedPosition with a dark grey background and
     * blue text, and gives every other row a lighter grey background with white text.
     */
    public class SettingItemAdapter extends SimpleAdapter
    {
        public int  selectedPosition = 0;
        private TextView itemNameView;

        public SettingItemAdapter(Context context,
                                  List<? extends Map<String, ?>> data, int resource,
                                  String[] from, int[] to)
        {
            super(context, data, resource, from, to);
        }

        /**
         * Only stores the index; rows take the new colours the next time getView runs for them,
         * such as after notifyDataSetChanged.
         */
        public void setSelectedPosition(int selectedPostion)
        {
            selectedPosition = selectedPostion;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates through the superclass on first use so there is a view to colour. Colours
            // are set on every call because a recycled row keeps the previous row's colours.
            if (convertView == null){
                convertView = super.getView(position,convertView,parent);
            }
            itemNameView = (TextView)convertView.findViewById(R.id.item_name);
            if (position == selectedPosition){
                convertView.setBackgroundColor(Color.rgb(51,51,51));
                itemNameView.setTextColor(Color.rgb(79,170,244));
            } else {
                convertView.setBackgroundColor(Color.rgb(102,102,102));
                itemNameView.setTextColor(Color.WHITE);
            }
            // With a non-null convertView, SimpleAdapter reuses it and only binds the image and
            // text, so the colours set above survive.
            return super.getView(position,convertView,parent);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first key-down of a press acts, so holding Back does not save repeatedly. The
        // result has to be set here, before the superclass's Back handling finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
            contentFragment.saveSettings();

            Intent resultIntent = new Intent();
            // Both extras copy fields of the fragment after it has saved: displayModeChanged and
            // unusedFlag.
            resultIntent.putExtra("NeedRecalculateDrawIndex",contentFragment.displayModeChanged);
            resultIntent.putExtra("NeedRematchConnectDevice",contentFragment.unusedFlag);
            setResult(RESULT_OK,resultIntent);
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.menu_action_back) {
            // The menu's back item injects a real Back key through SettingBackKeyRunnable on a
            // separate thread, because that injection may not run on the main thread. The key then
            // reaches onKeyDown, so settings are saved and the result is set exactly as for the
            // hardware key.
            SettingBackKeyRunnable runnable = new SettingBackKeyRunnable(this);
            Thread backKeyThread = new Thread(runnable);
            backKeyThread.start();
			return super.onOptionsItemSelected(item);
        }
		return super.onOptionsItemSelected(item);
    }
}
