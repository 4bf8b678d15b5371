/*
 * When network mode and auto login are both on, shows the network login dialog with checkedCount
 * 6; otherwise it dismisses the current dialog and opens the activity's update dialog with false.
 */
package com.jaltedor.ecgtab;

import android.view.View;

class ModeClickListener implements View.OnClickListener
{
   final ECG_Main_Activity activity;
   
   ModeClickListener(ECG_Main_Activity a)
   {
      this.activity = a;
   }

   public void onClick(final View v)
   {
      if (ECG_Main_Activity.isEcgNet && LoginManager.autoLogin)
      {
    	 LoginManager.hasLocalAccount = false;
         LoginManager.checkedCount = 6;
         ECG_Main_Activity.instance.showEcgNetLoginDialog(this.activity);
      } 
      else
      {
    	 AppUtils.dismissDialog();
         this.activity.showUpdateDialog(false);
      }
   }
}
