/*
 * Handles the search button. It reads the patient id and a second input, then starts a query
 * through drawView.startRequest when either input is filled. When both are empty, it instead sends
 * an empty message to messageHandler: 3 on the EcgNet path and 2 otherwise. In EcgNet mode with
 * autoLogin set, no query runs and the login dialog opens instead. The inputs are copied into
 * static fields of ECG_DrawView or ECG_Main_Activity before the request starts.
 */
package com.jaltedor.ecgtab;

import android.os.Handler;
import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {
    final ECG_Main_Activity activity;

    SearchButtonClickListener(ECG_Main_Activity activity2) {
        this.activity = activity2;
    }

    public void onClick(View view) {
        Handler handler;
        int what;
        if (ECG_Main_Activity.isEcgNet) {
            ECG_DrawView.patientIdValue = ECG_Main_Activity.patientIdInput.getText().toString();
            ECG_DrawView.checkNoValue = ECG_Main_Activity.checkNoInput.getText().toString();
            // isEcgNet is already true inside this branch, so the outcome depends only on
            // autoLogin: when it is set, the else branch resets login state and shows the login
            // dialog.
            if (!ECG_Main_Activity.isEcgNet || !LoginManager.autoLogin) {
                // Either field alone is enough to query; only both empty falls through to message
                // 3.
                if (!ECG_DrawView.patientIdValue.isEmpty() || !ECG_DrawView.checkNoValue.isEmpty()) {
                    AppUtils.dismissDialog();
                    // The EcgNet query uses request code 16, while the other path below uses 8.
                    this.activity.drawView.startRequest(ECG_Main_Activity.ecgnetQueryingMsg, 16, -1);
                    return;
                }
                handler = this.activity.messageHandler;
                what = 3;
            } else {
                LoginManager.hasLocalAccount = false;
                LoginManager.checkedCount = 5;
                ECG_Main_Activity.instance.showEcgNetLoginDialog(this.activity);
                return;
            }
        } else {
            String patientIdInput = ECG_Main_Activity.patientIdInput.getText().toString();
            String otherInput = "";
            // The second input comes from the check number for W, from the name field for the
            // HIS query of Ybt, and otherwise stays empty.
            if (ECG_Main_Activity.isZkys) {
                otherInput = ECG_Main_Activity.checkNoInput.getText().toString();
            } else if (ECG_Main_Activity.isYbt) {
                otherInput = ECG_Main_Activity.patientNameInput.getText().toString();
            }
            // Empty strings from the unused second input do not block a query when the patient id
            // is filled.
            if (!patientIdInput.isEmpty() || !otherInput.isEmpty()) {
                AppUtils.dismissDialog();
                // These values are stored before startRequest. W keeps the second input as
                // exportSuffix, the name goes to statusText.
                ECG_Main_Activity.ecgNetTitle = patientIdInput;
                if (ECG_Main_Activity.isZkys) {
                    ECG_Main_Activity.exportSuffix = otherInput;
                } else if (ECG_Main_Activity.isYbt) {
                    ECG_Main_Activity.statusText = otherInput;
                }
                this.activity.drawView.startRequest("正在查询中……", 8, -1);
                return;
            }
            handler = this.activity.messageHandler;
            what = 2;
        }
        // Reached only when both inputs were empty; what is 3 on the EcgNet path and 2 on the
        // other.
        handler.sendEmptyMessage(what);
    }
}
