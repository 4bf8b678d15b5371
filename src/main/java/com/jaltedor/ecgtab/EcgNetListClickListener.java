package com.jaltedor.ecgtab;

import android.view.View;
import android.widget.EditText;

/**
 * The list button of the ECG-net login dialog shows every saved account under the account field,
 * as typing does with a filter.
 */
class EcgNetListClickListener implements View.OnClickListener {
    final ECG_Main_Activity activity;
    final EditText accountField;
    final View dialogView;

    EcgNetListClickListener(ECG_Main_Activity activity, EditText accountField, View dialogView) {
        this.activity = activity;
        this.accountField = accountField;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(View v) {
        activity.accountFilter = "";
        activity.accountInput = accountField;
        activity.popupWidth = accountField.getWidth() + dialogView.findViewById(R.id.button_ecg_net_list).getWidth();
        activity.queryLoginAccounts(true);
    }
}
