/*
 * Click listener that closes the current dialog through AppUtils.dismissDialog, whichever view was
 * clicked.
 */
package com.jaltedor.ecgtab.dialog;

import android.view.View;

import com.jaltedor.ecgtab.AppUtils;

class ExportCloseClickListener implements View.OnClickListener {
    final ExportDialogFragment owner;

    ExportCloseClickListener(ExportDialogFragment owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        AppUtils.dismissDialog();
    }
}
