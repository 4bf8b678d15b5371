/*
 * Reacts to every edit of the watched text by clearing inputField, turning the switch off and
 * running an account query filtered by the new text. Before it calls queryLoginAccounts(true), it
 * stores the filter text, the field the results belong to and a popup width on the activity.
 */
package com.jaltedor.ecgtab;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

class SearchTextWatcher implements TextWatcher {
    final EditText inputField;
    final Switch toggleSwitch;
    final ECG_Main_Activity mainActivity;
    final EditText secondField;
    final View anchorView;

    SearchTextWatcher(ECG_Main_Activity activity, EditText searchField, Switch networkSwitch, EditText loginField, View menuRoot) {
        this.mainActivity = activity;
        this.inputField = searchField;
        this.toggleSwitch = networkSwitch;
        this.secondField = loginField;
        this.anchorView = menuRoot;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // setText fires the TextWatchers of inputField, so if this watcher is attached to that
        // same field, the handler runs again with empty text.
        this.inputField.setText("");
        this.toggleSwitch.setChecked(false);
        mainActivity.accountFilter = charSequence.toString();
        mainActivity.accountInput = this.secondField;
        // The width is the second field's width plus the list button's width; both report 0 before
        // the views are laid out.
        mainActivity.popupWidth = this.secondField.getWidth() + this.anchorView.findViewById(R.id.button_ecg_net_list).getWidth();
        mainActivity.queryLoginAccounts(true);
    }
}
