package com.jaltedor.ecgtab;

/**
 * The live loop of the main screen, posted by startDrawing and removed by stop(). Each tick reads
 * the device's frames into the ring buffer (demo data arrives there by itself), draws every new
 * column up to writeIndex, counts the record seconds, shows the heart rate and a lead-off
 * message, ends the recording as STOP does (Auto mode at the auto record time, Manual mode when the
 * ring buffer is full), and runs again after refreshDelay ms.
 */
class RefreshRunnable implements Runnable {
    final ECG_DrawView view;
    // Samples drawn since the last whole record second
    private int secondSamples;
    private int lastLeadOff;

    RefreshRunnable(ECG_DrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (!view.acquiring) {
            return;
        }
        int leadOff = 0;
        if (!SettingsManager.demoMode) {
            // Two reads a tick keep pace with the device; -1 means nothing could be parsed yet.
            for (int i = 0; i < 2; i++) {
                int result = view.acquisition.readFrames();
                if (result > 0) {
                    leadOff = result;
                }
            }
        }
        if (view.drawPosition == 0 && ECG_DrawView.lastDrawnIndex == 0) {
            // The filter's first samples are settling, not signal: drawing starts after them.
            if (view.ringDistance(ECG_DrawView.writeIndex, 0) <= ECG_DrawView.dirtyDataCount) {
                view.uiHandler.postDelayed(this, ECG_DrawView.refreshDelay);
                return;
            }
            view.drawPosition = ECG_DrawView.dirtyDataCount;
            secondSamples = 0;
            // Samples flow: START may now restart the count.
            view.uiHandler.sendEmptyMessage(9);
        }
        int step = Math.max(1, view.samplesPerPixel);
        int seconds = ECG_DrawView.recordSeconds;
        while (view.ringDistance(ECG_DrawView.writeIndex, view.drawPosition) >= step) {
            ECG_DrawView.callDrawRealtimeFrame(view, SettingsManager.savedSpeed, view.drawPosition);
            view.drawPosition = (view.drawPosition + step) % ECG_DrawView.bufferLength;
            ECG_DrawView.lastDrawnIndex = view.drawPosition;
            secondSamples += step;
            if (secondSamples >= ECG_DrawView.sampleRate) {
                secondSamples -= ECG_DrawView.sampleRate;
                ECG_DrawView.recordSeconds++;
            }
            // Data flows: the start request stops waiting and the beat sound may play.
            ECG_DrawView.playSoundPending = true;
            ECG_DrawView.isSecondAdd = true;
            ECG_DrawView.soundEnabled = SettingsManager.heartSound;
        }
        if (!SettingsManager.demoMode) {
            ECG_Analysis.analysis_HR = ECG_Analysis.GetHeartRate();
        }
        if (seconds != ECG_DrawView.recordSeconds) {
            view.showHeartRate(ECG_Analysis.analysis_HR, ECG_DrawView.recordSeconds);
        }
        if (leadOff != lastLeadOff) {
            lastLeadOff = leadOff;
            if (leadOff != 0 && SettingsManager.lossWarning) {
                AppUtils.showMessage(view.contextRef, 1, view.acquisition.leadNames, false);
                view.acquisition.playSound(1);
            }
        }
        int limit = SettingsManager.ServerConfig.recordMode == 0 ? SettingsManager.ServerConfig.recordAutoTime
                : ECG_DrawView.bufferLength / ECG_DrawView.sampleRate;
        if (ECG_DrawView.recordSeconds >= limit) {
            view.stopDrawing(true);
            return;
        }
        view.uiHandler.postDelayed(this, ECG_DrawView.refreshDelay);
    }
}
