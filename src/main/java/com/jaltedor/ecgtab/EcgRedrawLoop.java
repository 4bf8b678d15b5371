package com.jaltedor.ecgtab;

class EcgRedrawLoop implements Runnable
{
    final ECG_DrawView view;

    EcgRedrawLoop(ECG_DrawView drawView)
    {
        this.view = drawView;
    }

    public void run()
    {
        // Loops while acquiring is true; each demo pass draws demoData twice, then sleeps 4
        // ms.
        while (view.acquiring)
        {
            if (SettingsManager.demoMode)
            {
                for (int i = 0; i < 2; i++) {
                    ECG_DrawView.callShiftSamples(view, view.demoData);
                }
                AppUtils.sleepMs(4);
            }
        }
    }
}
