/*
 * Routes messages to the worklist fragment: what 0 runs queryWorklist on the handler's thread, and
 * any other code is ignored.
 */
package com.jaltedor.ecgtab.dialog;

import android.os.Handler;
import android.os.Message;

class WorklistHandler extends Handler
{
    final WorklistContentFragment fragment;

    WorklistHandler(WorklistContentFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
            case  0:
                fragment.queryWorklist();

                break;
            default:

                break;
        }
    }
}
