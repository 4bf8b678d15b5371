/*
 * Copies the patient ID and check number inputs into ECG_DrawView's static fields. With network
 * mode and auto login on, it shows the ECG network login dialog. Otherwise, if both inputs are
 * empty, it sends message 3; if not, it dismisses the dialog and starts request type 16.
 */
package com.jaltedor.ecgtab;

import android.view.View;

class InputCheckListener implements View.OnClickListener
{
   final ECG_Main_Activity activity;
   
   InputCheckListener(ECG_Main_Activity a)
   {
      this.activity = a;
   }

   public void onClick(final View v)
   {
     ECG_DrawView.patientIdValue = ECG_Main_Activity.patientIdInput.getText().toString();
     ECG_DrawView.checkNoValue = ECG_Main_Activity.checkNoInput.getText().toString();
     if (ECG_Main_Activity.isEcgNet && LoginManager.autoLogin)
     {
    	 LoginManager.hasLocalAccount = false;
         // Value 5 marks this action; the mode and input-confirm listeners set 6 and 7 before
         // showing the same dialog.
         LoginManager.checkedCount = 5;
         ECG_Main_Activity.instance.showEcgNetLoginDialog(this.activity);
     } 
     else if (ECG_DrawView.patientIdValue.isEmpty() && ECG_DrawView.checkNoValue.isEmpty())
     {
       this.activity.messageHandler.sendEmptyMessage(3);
     }
     else
     {
     	AppUtils.dismissDialog();
     	this.activity.drawView.startRequest(ECG_Main_Activity.ecgnetQueryingMsg, 16, -1);
     }
   }
}
