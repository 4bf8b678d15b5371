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
        // Loops while stopRequested is true; each demo pass draws demoSamples twice, then sleeps 4
        // ms.
        while (view.stopRequested)
        {
            if (SettingsManager.demoMode)
            {
                for (int i = 0; i < 2; i++) {
                    ECG_DrawView.access$6800(view, view.demoSamples);
                }
                AppUtils.sleepMs(4);
            }
        }
    }
}
