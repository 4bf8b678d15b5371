/*
 * Manages one shared progress dialog while a background task runs. showDialog builds and shows the
 * dialog, then starts a TaskThread that runs the task and posts a DismissTask to the given
 * handler. The running flag makes later calls fail until that thread finishes. The dialog sits in
 * a static field so that setMessage, dismiss and DismissTask can all reach it.
 */
package com.jaltedor.ecgtab;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.WindowManager;

public abstract class ProgressDialogs
{
   static ProgressDialog dialog;
   /**
    * Set by showDialog and cleared by TaskThread after the task ends; while it is true, showDialog
    * returns false and shows nothing.
    */
   public static boolean running = false;
   
   private static ProgressDialog createDialog(final Context ctx, final String msg, final int max, final int ptyle)
   {
      final ProgressDialog progressing = new ProgressDialog(ctx);
      progressing.setProgressStyle(ptyle);
      final WindowManager.LayoutParams paramsWL2 = progressing.getWindow().getAttributes();
      paramsWL2.gravity = android.view.Gravity.CENTER;
      progressing.getWindow().setAttributes(paramsWL2);
      // A max of -1 leaves the maximum unset and keeps the bar determinate; any other value
      // becomes the maximum.
      if (max == -1) progressing.setIndeterminate(false);
      else progressing.setMax(max);
      
      // The horizontal style shows the text as the title; other styles show it as the message.
      if(ptyle == ProgressDialog.STYLE_HORIZONTAL) 
    	  progressing.setTitle(msg);
      else 
    	  progressing.setMessage(msg);  
      return progressing;
   }
   
   public static void setMessage(final String message)
   {
      if (dialog != null) dialog.setMessage(message);
   }
   
   /**
    * cancelOutside only controls cancelling with the back key, and touching outside never cancels.
    * Each listener is attached only when it is non-null.
    */
   public static boolean showDialog(final Context ctx, final Handler parent,  
		                            String message, Runnable task, final DialogInterface.OnClickListener cl, 
		                            DialogInterface.OnDismissListener dl, DialogInterface.OnCancelListener ocl, 
		                            boolean cancelOutside, final int max, final int style)
   {
      if (running) return false;
      running = true;
      dialog = createDialog(ctx, message, max, style);
      dialog.setCancelable(cancelOutside);
      dialog.setCanceledOnTouchOutside(false);
      if(cl != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, AppUtils.printerLabel, cl);
      if (dl != null) dialog.setOnDismissListener(dl);
      if(ocl != null) dialog.setOnCancelListener(ocl);
      dialog.show();
      // The task runs off the UI thread, so parent must be a Handler on the UI thread for
      // DismissTask to touch the dialog.
      new TaskThread(task, parent).start();
      return true;
   }	
   
   public static boolean showDialog(final Context ctx, final Handler parent,  
                                                            String message, Runnable task, final DialogInterface.OnClickListener cl, 
                                                            DialogInterface.OnDismissListener dl, boolean cancelOutside,
                                                            final int max, final int style)
	{
	   return showDialog(ctx, parent, message, task, cl, dl, null, cancelOutside, max, style);
	}

   /**
    * Needs an earlier showDialog call, because dialog starts out null.
    */
   public static void dismiss() {
	   dialog.dismiss();
   }
   
   public static ProgressDialog getDialog()
   {
      return dialog;
   }
}
