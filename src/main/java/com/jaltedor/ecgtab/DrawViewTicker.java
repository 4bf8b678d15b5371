package com.jaltedor.ecgtab;

/**
 * file:       com/jaltedor/ecgtab/DrawViewTicker.java
 * function:   Keeps scrolling the wave (message 4) while the touch velocity decays.
 */
class DrawViewTicker implements Runnable {
    final ECG_DrawView drawView;

    DrawViewTicker(ECG_DrawView view) {
        this.drawView = view;
    }

    @Override
    public void run() {
        // Sends message 4 every 100 ms, lowering touchVelocity by 5 each time; a velocity of 20
        // gives 4 scroll steps.
        while (drawView.touchVelocity > 0) {
            drawView.uiHandler.sendEmptyMessage(4);
            AppUtils.sleepMs(100);
            drawView.touchVelocity -= 5;
        }
    }
}
