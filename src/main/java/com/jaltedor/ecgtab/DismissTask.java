/*
 * Runnable that dismisses the shared ProgressDialogs dialog and swallows any exception that call
 * throws.
 */
package com.jaltedor.ecgtab;

class DismissTask implements Runnable
{
   final TaskThread thread;
   
   DismissTask(TaskThread tt){ thread = tt; } 
   
   public void run()
   {
      try
      {
         ProgressDialogs.dialog.dismiss();
         return;
      }
      catch (final Exception ex)
      {
         return;
      }
   }
}
