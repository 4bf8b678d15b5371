/*
 * Stores the entered patient ID in ECG_DrawView. It then shows the network login dialog with
 * checkedCount 7 when auto login applies, starts request 13 with the HL7 finding message for a
 * non-empty ID, or sends message 2 when the ID is empty.
 */
package com.jaltedor.ecgtab;

import android.view.View;

class InputConfirmListener implements View.OnClickListener
{
   final ECG_Main_Activity activity;
   
   InputConfirmListener(ECG_Main_Activity a)
   {
      this.activity = a;
   }

   public void onClick(final View v)
   {
      ECG_DrawView.patientIdInputValue =  ECG_Main_Activity.patientIdInput.getText().toString();
      if (ECG_Main_Activity.isEcgNet && LoginManager.autoLogin)
      {
    	 LoginManager.hasLocalAccount = false;
         LoginManager.checkedCount = 7;
         ECG_Main_Activity.instance.showEcgNetLoginDialog(this.activity);
      } 
      else if (!ECG_DrawView.patientIdInputValue.isEmpty())
      {
    	 AppUtils.dismissDialog();
    	 this.activity.drawView.startRequest(ECG_Main_Activity.hl7FindingMsg, 13, -1);
      }
      else 
      {
   	     this.activity.messageHandler.sendEmptyMessage(2);
      }
   }
}
