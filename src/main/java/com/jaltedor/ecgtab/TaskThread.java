/*
 * Runs a task on its own thread, then posts a DismissTask to the handler to close the progress
 * dialog and clears ProgressDialogs.running.
 */
package com.jaltedor.ecgtab;

import android.os.Handler;

final class TaskThread extends java.lang.Thread
{
   final Runnable task;
   final Handler handler;
   
   TaskThread(Runnable r, Handler h)
   {
      this.task = r;
      this.handler = h;
   }
   
   public void run()
   {
      this.task.run();
      this.handler.post(new DismissTask(this));
      ProgressDialogs.running = false;
   }
}
