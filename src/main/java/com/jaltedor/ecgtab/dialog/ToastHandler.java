/*
 * Handler that shows a centred toast with the owner's resultCount formatted into titleDisplay for
 * message 0 or into titleFormat for message 1; other message codes are ignored.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Handler;
import android.os.Message;

import com.jaltedor.ecgtab.AppUtils;

class ToastHandler extends Handler {
    final ExportDialogFragment owner;

    ToastHandler(ExportDialogFragment owner) {
        this.owner = owner;
    }

    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                // resultCount is read when the message is handled, not when it was sent.
                AppUtils.showCenteredToast(this.owner.getActivity(), String.format(ExportDialogFragment.titleDisplay, Integer.valueOf(this.owner.resultCount)));
                break;
            case 1:
                AppUtils.showCenteredToast(this.owner.getActivity(), String.format(ExportDialogFragment.titleFormat, Integer.valueOf(this.owner.resultCount)));
        }

    }
}
