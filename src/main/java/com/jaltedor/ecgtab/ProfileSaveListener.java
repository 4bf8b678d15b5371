/*
 * Handles the save click by copying four text fields into LoginManager's static login fields. The
 * name goes to account, age to password, height to server and weight to port, and the switch state
 * goes to rememberPassword. The fields are checked in that same order, and a toast shows only the
 * prompt for the first empty one.
 */
package com.jaltedor.ecgtab;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

/**
 * Stores the entered values into LoginManager once all four text fields are non-empty, then sends
 * a request through the activity's draw view.
 */
class ProfileSaveListener implements View.OnClickListener {
    final ECG_Main_Activity activity;
    final Switch genderSwitch;
    final EditText nameField;
    final EditText ageField;
    final EditText heightField;
    final EditText weightField;

    ProfileSaveListener(ECG_Main_Activity activity, EditText nameField, EditText ageField, EditText heightField, EditText weightField, Switch genderSwitch) {
        this.activity = activity;
        this.nameField = nameField;
        this.ageField = ageField;
        this.heightField = heightField;
        this.weightField = weightField;
        this.genderSwitch = genderSwitch;
    }

    @Override
    public void onClick(View view) {
        String name = this.nameField.getText().toString();
        String age = this.ageField.getText().toString();
        String height = this.heightField.getText().toString();
        String weight = this.weightField.getText().toString();
        // Checking stops at the first empty field, so only one prompt is shown per click.
        if (name.isEmpty()) {
            AppUtils.showCenteredToast(this.activity, LoginManager.promptAccountEmpty);
        } else if (age.isEmpty()) {
            AppUtils.showCenteredToast(this.activity, LoginManager.promptPasswordEmpty);
        } else if (height.isEmpty()) {
            AppUtils.showCenteredToast(this.activity, LoginManager.promptIpEmpty);
        } else if (weight.isEmpty()) {
            AppUtils.showCenteredToast(this.activity, LoginManager.portEmptyPrompt);
        } else {
            LoginManager.account = name;
            LoginManager.password = age;
            LoginManager.server = height;
            LoginManager.port = weight;
            LoginManager.rememberPassword = this.genderSwitch.isChecked();
            boolean bb = LoginManager.rememberPassword;
            // Runs only after every LoginManager field above has been assigned.
            this.activity.drawView.startRequest(LoginManager.loggingIn, 22, -1);
        }
    }
}
