/*
 * When a saved login row is tapped, moves the activity's shared loginCursor to that row and copies
 * its account, password, remember flag, server and port into the login form, then closes the
 * popup. The account field's SearchTextWatcher is detached for the whole copy and reattached at
 * the end.
 */
package com.jaltedor.ecgtab;

import common.util.log.Logger;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Switch;

class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final ECG_Main_Activity activity;
    final EditText accountField;
    final SearchTextWatcher watcher;
    final EditText passwordField;
    final Switch rememberSwitch;
    final EditText serverField;
    final EditText portField;

    AccountItemClickListener(ECG_Main_Activity activity, EditText accountField, SearchTextWatcher watcher, EditText passwordField, Switch rememberSwitch, EditText serverField, EditText portField) {
        this.activity = activity;
        this.accountField = accountField;
        this.watcher = watcher;
        this.passwordField = passwordField;
        this.rememberSwitch = rememberSwitch;
        this.serverField = serverField;
        this.portField = portField;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.e("onItemClick - position: " + position);
        // Detached first so the programmatic setText on the account field below does not reach the
        // watcher.
        accountField.removeTextChangedListener(watcher);
        // Relies on the adapter's positions matching the cursor's rows one to one.
        activity.loginCursor.moveToPosition(position);
        accountField.setText(activity.loginCursor.getString(activity.loginCursor.getColumnIndex("Account")));
        // The password is filled only when RememberPasswordMark is above 0; a mark of 0 clears the
        // field instead of leaving the previous text.
        passwordField.setText(activity.loginCursor.getInt(activity.loginCursor.getColumnIndex("RememberPasswordMark")) > 0 ? activity.loginCursor.getString(activity.loginCursor.getColumnIndex("Password")) : "");
        rememberSwitch.setChecked(activity.loginCursor.getInt(activity.loginCursor.getColumnIndex("RememberPasswordMark")) > 0);
        serverField.setText(activity.loginCursor.getString(activity.loginCursor.getColumnIndex("Server")));
        portField.setText(activity.loginCursor.getString(activity.loginCursor.getColumnIndex("Port")));
        activity.dismissLoginPopup();
        // Reattached after the popup is dismissed so later typing reaches the watcher again.
        accountField.addTextChangedListener(watcher);
    }
}
