/*
 * Dismiss listener that calls owner.finish(false) only when built with flag 0; with any other
 * flag, dismissing the dialog does nothing.
 */
package com.jaltedor.ecgtab.dialog;

import android.content.DialogInterface;

class ReloadOnDismissListener implements DialogInterface.OnDismissListener {
    final ExportDialogFragment owner;
    final int reloadFlag;

    ReloadOnDismissListener(ExportDialogFragment owner, int flag) {
        this.owner = owner;
        this.reloadFlag = flag;
    }

    public void onDismiss(DialogInterface dialog) {
        if (reloadFlag == 0) {
            this.owner.finish(false);
        }
    }
}
