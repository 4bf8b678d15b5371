package com.jaltedor.ecgtab;

import android.view.View;
import android.widget.EditText;

/**
 * OK of the registration dialog: the four groups typed in must give the registration code the
 * analysis library derives from this machine's code; only then is it stored and the program goes on.
 */
class MachineRegisterListener implements View.OnClickListener {
    final ECG_Main_Activity activity;
    final EditText[] inputs;
    final String machineCode;

    MachineRegisterListener(ECG_Main_Activity activity, EditText input1, EditText input2, EditText input3, EditText input4, String machineCode) {
        this.activity = activity;
        this.inputs = new EditText[] { input1, input2, input3, input4 };
        this.machineCode = machineCode;
    }

    @Override
    public void onClick(View v) {
        StringBuilder entered = new StringBuilder();
        for (EditText input : inputs) {
            entered.append(input.getText().toString().trim());
        }
        String expected = ECG_Analysis.getSerialNum(machineCode, ECG_Main_Activity.isWebEnabled ? 1 : 0);
        if (expected == null || expected.isEmpty() || !expected.equalsIgnoreCase(entered.toString())) {
            AppUtils.showCenteredToast(activity, activity.serialWrongMsg);
            return;
        }
        AppUtils.prefs.edit().putString("Regedit_Code", expected).commit();
        ECG_Main_Activity.authPassed = true;
        AppUtils.showCenteredToast(activity, activity.regeditSuccessMsg);
        AppUtils.dismissDialog();
    }
}
