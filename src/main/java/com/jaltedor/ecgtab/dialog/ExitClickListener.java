/*
 * On click, saves "none" as BlueTooth_Address, sets the fragment's unusedFlag, closes the dialog
 * and then sends a Back key press by running the shell input command.
 */
package com.jaltedor.ecgtab.dialog;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.jaltedor.ecgtab.AppUtils;

import java.io.IOException;

class ExitClickListener implements View.OnClickListener {
    final SettingContentFragment activity;
    ExitClickListener(SettingContentFragment activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        SharedPreferences.Editor edit = AppUtils.prefs.edit();//保存记录
        edit.putString("BlueTooth_Address","none");
        // commit writes synchronously, so the value is stored before the Back press is sent.
        edit.commit();

        activity.unusedFlag = true;

        AppUtils.dismissDialog();
        Runtime runtime = Runtime.getRuntime();
        try {
            // KEYCODE_BACK is 4, so the command run is "input keyevent 4"; if it cannot be started
            // the IOException is only logged.
            runtime.exec("input keyevent " + KeyEvent.KEYCODE_BACK);// 发送点击Back建事件
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
