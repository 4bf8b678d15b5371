/*
 * Clears every row from ECG_WORKLIST_TAB, then shows a centered toast and closes the dialog.
 */
package com.jaltedor.ecgtab.dialog;

import android.view.View;

import com.jaltedor.ecgtab.EcgDatabaseHelper;
import com.jaltedor.ecgtab.AppUtils;

class WorklistTabClickListener implements View.OnClickListener
{
    final SettingContentFragment owner;

    WorklistTabClickListener(SettingContentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        EcgDatabaseHelper db = new EcgDatabaseHelper(owner.getActivity());
        try {
            db.clearTable("ECG_WORKLIST_TAB");
        } finally {
            db.close();
        }
        AppUtils.showCenteredToast(owner.getActivity(), SettingContentFragment.alertTitleUnused);
        AppUtils.dismissDialog();
    }
}
