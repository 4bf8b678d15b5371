/*
 * Handles the password-change confirm click. It closes the dialog, reads the three password fields
 * from the owner's rootView, checks them, and reports the outcome through owner.showInfoDialog,
 * passing the stored password string and a SettingContentFragment constant that differs per
 * outcome.
 */
package com.jaltedor.ecgtab.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.R;
import com.jaltedor.ecgtab.SettingsManager;

class PasswordChangeListener implements View.OnClickListener
{
    final SettingContentFragment owner;
    final Context context;
    final String password;

    PasswordChangeListener(SettingContentFragment owner, Context context, String password)
    {
        this.owner = owner;
        this.context = context;
        this.password = password;
    }

    @Override
    public void onClick(View v)
    {
        AppUtils.dismissDialog();

        String originalPassword = ((EditText) owner.rootView.findViewById(R.id.et_setting_password_original)).getText().toString();
        String newPassword = ((EditText) owner.rootView.findViewById(R.id.et_setting_password_new)).getText().toString();
        String newPasswordConfirmed = ((EditText) owner.rootView.findViewById(R.id.et_setting_password_confirm)).getText().toString();

        // The confirm check runs first, so with a new value "abc" and a confirm value "abd" the
        // original password is never compared. An empty new and confirm pair passes this check.
        if (!newPassword.equals(newPasswordConfirmed))
        {
            owner.showInfoDialog(context, password, SettingContentFragment.wideGridColorName);
            return;
        }

        if (!originalPassword.equals(SettingsManager.ServerConfig.password))
        {
            owner.showInfoDialog(context, password, SettingContentFragment.alertButtonUnused);
            return;
        }

        // Reached only when both checks pass.
        SettingsManager.ServerConfig.password = newPassword;
        owner.showInfoDialog(context, password, SettingContentFragment.alertMessageUnused);
    }
}
