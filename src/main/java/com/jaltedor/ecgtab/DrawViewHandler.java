/*
 * Dispatches messages by their what code onto ECG_DrawView and the ECG_Main_Activity held in its
 * contextRef. The cases start, stop and restart acquisition, redraw the wave for review, swap and
 * enable toolbar buttons, show toasts for login, report and upload results, and open the new
 * patient dialog with looked-up data. Upload handling shares static counters with FtpUploadThread.
 * Code 101 records one finished file and then either sends message 109 to
 * FtpUploadThread.uploadHandler or, on the last file, sets uploadFinished to 1. Codes 107 and 207
 * report the outcome. Code 31 sets uploadRequested, which later stops 107 and 207 from generating
 * or printing a report.
 */
package com.jaltedor.ecgtab;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jaltedor.ecgtab.activity.DatabaseActivity;
import common.util.log.Logger;

/**
 * files:     com/jaltedor/ecgtab/DrawViewHandler.java
 * function:  To handle the message in ECG_DrawView thread.
 */
class DrawViewHandler extends Handler {
    /**
     * The view whose fields and methods most cases read or call; its contextRef is cast to
     * ECG_Main_Activity wherever a toolbar button or dialog is touched.
     */
    final ECG_DrawView drawView;

    DrawViewHandler(ECG_DrawView surface) {
        this.drawView = surface;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Drawing stops with false here, whereas message 0 passes true and also disables the
            // start button.
            case -1:
                drawView.stopDrawing(false);
                drawView.startRequest(drawView.infoTextB, 0, 20000);
                break;

            // The start button stays disabled until message 9 enables it again.
            case 0:
                ((ECG_Main_Activity) drawView.contextRef).startButton.setEnabled(false);
                drawView.stopDrawing(true);
                break;

            // Restarts a recording by resetting the review filter types to the current filter
            // settings and clearing both analysis flags, so the new recording does not keep the
            // filters or results of the one under review.
            case 2:
                drawView.stop();
                ECG_DrawView.reportPrintedFlag = 0;
                ECG_DrawView.reviewHpType = SettingsManager.filterBaseline;
                ECG_DrawView.reviewEmgType = SettingsManager.filterEmg;
                ECG_DrawView.reviewNotchType = SettingsManager.filterAc;
                ECG_DrawView.reviewLpType = SettingsManager.filterLowPass;
                drawView.restartWave(SettingsManager.savedSpeed);
                ECG_Analysis.isAnalysisSucess = false;
                ECG_Analysis.isSampleDone = false;
                // In demo mode, when connectingFlag is false, the sample rate is set to 500, the
                // session is marked active and request code 2 starts directly; in every other case
                // startConnectDevice(true) is called instead.
                if (SettingsManager.demoMode && !drawView.connectingFlag) {
                    ECG_DrawView.setSampleRate(500);
                    DataAcquisition.sessionActive = true;
                    drawView.startRequest(drawView.infoTextB, 2, -1);
                } else {
                    drawView.startConnectDevice(true);
                }
                break;

            // Redraws for review. The background and wave rectangle are rebuilt only when no draw
            // is pending or launchMode is 2. The rectangle runs from x = 1 to the screen width
            // minus the analysis panel and keeps its top and bottom; a 1280 wide screen with a 200
            // wide panel gives a right edge of 1080.
            case 3:
                if (!drawView.pendingDraw || ECG_Main_Activity.launchMode == 2) {
                    drawView.backgroundDrawn = false;
                    Rect rect = new Rect(1, drawView.waveRect.top, ECG_Main_Activity.screenWidth - drawView.analysisPanelWidth, drawView.waveRect.bottom);
                    drawView.waveRect.set(rect);
                    drawView.draw_BG(rect, false);
                    // Data is saved only when this redraw was not pending and at least 10 seconds
                    // were recorded, so launchMode 2 with a pending draw redraws without saving.
                    if (!drawView.pendingDraw && ECG_DrawView.recordSeconds >= 10) {
                        drawView.saveData();
                    }
                }
                // The scale values are recomputed from the current speed and gain settings in
                // every case. pendingDraw is then cleared before the scroll range and screen are
                // refreshed at previousIndex.
                drawView.samplesPerPixel = AppUtils.getSpeedPixels(SettingsManager.speed);
                drawView.sensitivity = AppUtils.getSensitivityValue(SettingsManager.gain);
                drawView.leadGains = AppUtils.getLeadGains(SettingsManager.gain, SettingsManager.savedSpeed, drawView.leadSourceType);
                drawView.pendingDraw = false;
                ECG_DrawView.callUpdateScrollRange(drawView, true);
                drawView.refreshScreen(SettingsManager.savedSpeed, drawView.previousIndex, true);
                AppUtils.sleepMs(100);
                // Review mode is switched on last; message 7 draws the scroll bar only while this
                // flag is set.
                drawView.reviewMode = true;
                break;

            // Scrolls by half of the last touch delta. DrawViewTicker sends this code every 100 ms
            // while touchVelocity stays above 0 and lowers it by 5 each time, so a velocity of 20
            // gives four scroll steps.
            case 4:
                drawView.scrollWave((float) (drawView.lastTouchDelta / 2));
                break;

            case 5:
                drawView.stopDisconnectDevice(true);
                break;

            case 6:
                drawView.startRequest(drawView.infoTextC, 3, -1);
                break;

            case 7:
                // The scroll bar bitmap is drawn into clipRect and posted only in review mode,
                // which message 3 switches on.
                if (drawView.reviewMode) {
                    drawView.waveCanvas.drawBitmap(drawView.scrollBarBitmap, null, drawView.clipRect, null);
                    drawView.postRect(drawView.clipRect);
                }
                break;

            // Reapplies the background color and the toolbar images. buttonBitmaps 0 to 10 go to
            // the fixed buttons in order, and 11 and 12 are the two upload button images.
            case 8:
                int buttonIndex2;
                ((ECG_Main_Activity) drawView.contextRef).imageButtonView.setBackgroundColor(SettingsManager.bkColor);
                ((ECG_Main_Activity) drawView.contextRef).newPatientButton.setImageBitmap(drawView.buttonBitmaps[0]);
                ((ECG_Main_Activity) drawView.contextRef).startButton.setImageBitmap(drawView.buttonBitmaps[1]);
                ((ECG_Main_Activity) drawView.contextRef).stopButton.setImageBitmap(drawView.buttonBitmaps[2]);
                ((ECG_Main_Activity) drawView.contextRef).gainButton.setImageBitmap(drawView.buttonBitmaps[3]);
                ((ECG_Main_Activity) drawView.contextRef).speedButton.setImageBitmap(drawView.buttonBitmaps[4]);
                ((ECG_Main_Activity) drawView.contextRef).saveButton.setImageBitmap(drawView.buttonBitmaps[5]);
                ((ECG_Main_Activity) drawView.contextRef).filterButton.setImageBitmap(drawView.buttonBitmaps[6]);
                ((ECG_Main_Activity) drawView.contextRef).reAnalysisButton.setImageBitmap(drawView.buttonBitmaps[7]);
                ((ECG_Main_Activity) drawView.contextRef).databaseButton.setImageBitmap(drawView.buttonBitmaps[8]);
                ((ECG_Main_Activity) drawView.contextRef).settingButton.setImageBitmap(drawView.buttonBitmaps[9]);
                ((ECG_Main_Activity) drawView.contextRef).exitButton.setImageBitmap(drawView.buttonBitmaps[10]);
                // The upload image is set only when web is enabled. With isYbt or
                // brightScreenEnabled it is always image 11. Otherwise, for EcgNet with deviceType
                // 0, it is 11 when uploadType is 0 and 12 for any other type. Any other
                // combination leaves the upload button as it was.
                if (ECG_Main_Activity.isWebEnabled) {
                    if (ECG_Main_Activity.isYbt || ECG_Main_Activity.brightScreenEnabled) {
                        ((ECG_Main_Activity) drawView.contextRef).uploadButton.setImageBitmap(drawView.buttonBitmaps[11]);
                        break;
                    } else if (ECG_Main_Activity.isEcgNet && ECG_Main_Activity.deviceType == 0) {
                            buttonIndex2 = SettingsManager.ServerConfig.uploadType == 0 ? 11 : 12;
                            ((ECG_Main_Activity) drawView.contextRef).uploadButton.setImageBitmap(drawView.buttonBitmaps[buttonIndex2]);
                        }
                }
                break;

            // Counterpart of message 0: re-enables the start button.
            case 9:
                ((ECG_Main_Activity) drawView.contextRef).startButton.setEnabled(true);
                break;

            case 10:
                AppUtils.cancelToast();
                break;

            case 11:
                drawView.onStartPressed();
                break;

            case 12:
                AppUtils.showCenteredToast(drawView.contextRef, FtpUploadThread.uploadFailedMsg);
                break;

            case 13:
                // The reanalysis button is shown only in standard mode with reAnalysisEnabled and
                // without EcgNet, and EcgNet in standard mode hides it. Outside standard mode
                // nothing changes, while message 14 hides it unconditionally.
                if (ECG_Main_Activity.isEcgNet && ECG_Main_Activity.isStandardMode) {
                    ((ECG_Main_Activity) drawView.contextRef).reAnalysisButton.setVisibility(View.GONE);
                } else if (ECG_Main_Activity.reAnalysisEnabled && ECG_Main_Activity.isStandardMode) {
                    ((ECG_Main_Activity) drawView.contextRef).reAnalysisButton.setVisibility(View.VISIBLE);
                }
                break;

            case 14:
                ((ECG_Main_Activity) drawView.contextRef).reAnalysisButton.setVisibility(View.GONE);
                break;

            // Handles the HL7 patient lookup result. The new patient dialog opens on every path,
            // so only the prefilled bundle and the toast differ.
            case 15:
                Bundle hl7Bundle = new Bundle();
                // errCode 0 with a non-empty id prefills id, name, sex and birth date. An empty id
                // passes back only the typed patientIdInputValue.
                if (ECG_DrawView.hl7Result.errCode == 0) {
                    if (!ECG_DrawView.hl7Result.patientInfo.id.isEmpty()) {
                        AppUtils.showCenteredToast(drawView.contextRef, ECG_Main_Activity.hl7FoundPatientMsg);
                        hl7Bundle.putString("PatientId", ECG_DrawView.hl7Result.patientInfo.id);
                        hl7Bundle.putString("PatientName", ECG_DrawView.hl7Result.patientInfo.familyName);
                        hl7Bundle.putString("PatientGender", ECG_DrawView.hl7Result.patientInfo.sex);
                        hl7Bundle.putInt("PatientDobYear", ECG_DrawView.hl7Result.patientInfo.birthDate_Year);
                        hl7Bundle.putInt("PatientDobMonth", ECG_DrawView.hl7Result.patientInfo.birthDate_Month);
                        hl7Bundle.putInt("PatientDobDay", ECG_DrawView.hl7Result.patientInfo.birthDate_Day);
                        ((ECG_Main_Activity) drawView.contextRef).showNewPatientDialog(hl7Bundle);
                    } else {
                        hl7Bundle.putString("PatientId", ECG_DrawView.patientIdInputValue);
                        AppUtils.showCenteredToast(drawView.contextRef, ECG_Main_Activity.hl7NotFoundMsg);
                        ((ECG_Main_Activity) drawView.contextRef).showNewPatientDialog(hl7Bundle);
                    }
                } else {
                    // On a lookup error only the typed id is kept, and the errCode is formatted
                    // into hl7ErrorMsg.
                    hl7Bundle.putString("PatientId", ECG_DrawView.patientIdInputValue);
                    AppUtils.showCenteredToast(drawView.contextRef, String.format(ECG_Main_Activity.hl7ErrorMsg, ECG_DrawView.hl7Result.errCode));
                    ((ECG_Main_Activity) drawView.contextRef).showNewPatientDialog(hl7Bundle);
                }
                break;

            case 16:
                AppUtils.showCenteredToast(drawView.contextRef, ECG_DrawView.reportFailNetworkPrompt);
                break;

            case 17:
                // The error code and message are read from the response held by
                // surfaceHolderCallbackA.
                AppUtils.showCenteredToast(drawView.contextRef, String.format(ECG_DrawView.reportFailErrCodePrompt, drawView.surfaceHolderCallbackA.response.errCode, drawView.surfaceHolderCallbackA.response.errMsg));
                break;

            case 18:
                AppUtils.showCenteredToast(drawView.contextRef, ECG_DrawView.reportFailUrlPrompt);
                break;

            case 19:
                AppUtils.showCenteredToast(drawView.contextRef, ECG_DrawView.reportDownloadFailPrompt);
                break;

            case 20:
                AppUtils.showCenteredToast(drawView.contextRef, LoginManager.loginStatFailed);
                break;

            case 21:
                // After login the upload mode follows the user role. A non-admin with a diagnostic
                // role has upload type 0 switched to 1 with image 12. Without that role the type
                // is forced to 0 with image 11, and the button is hidden for non-admins. The
                // success toast shows in either case.
                if (WEB_ClientInterface.IsHasDiagnosticRole(LoginManager.userType)) {
                    if (!LoginManager.isAdmin && SettingsManager.ServerConfig.uploadType == 0) {
                        SettingsManager.ServerConfig.uploadType = 1;
                        ((ECG_Main_Activity) drawView.contextRef).uploadButton.setImageBitmap(drawView.buttonBitmaps[12]);
                    }
                } else {
                    SettingsManager.ServerConfig.uploadType = 0;
                    ((ECG_Main_Activity) drawView.contextRef).uploadButton.setImageBitmap(drawView.buttonBitmaps[11]);
                    if (!LoginManager.isAdmin) {
                        ((ECG_Main_Activity) drawView.contextRef).uploadButton.setVisibility(View.GONE);
                    }
                }
                AppUtils.showCenteredToast(drawView.contextRef, LoginManager.loginStatSuccess);
                break;

            case 22:
                AppUtils.showCenteredToast(drawView.contextRef, LoginManager.loginStatPasswordError);
                break;

            case 23:
                AppUtils.showCenteredToast(drawView.contextRef, LoginManager.loginStatAbnormal);
                break;

            case 24:
                ((ECG_Main_Activity) drawView.contextRef).uploadButton.setEnabled(true);
                AppUtils.showCenteredToast(drawView.contextRef, DatabaseActivity.unusedPromptText);
                break;

            case 25:
                AppUtils.showCenteredToast(drawView.contextRef, LoginManager.loginStatOfflineSuccess);
                break;

            case 26:
                // Handles the ECG network patient lookup. A null info, a null id or an empty id
                // all count as not found, and the dialog then gets only the stored patientIdValue
                // and checkNoValue.
                Bundle netBundle = new Bundle();
                if (ECG_DrawView.netPatientInfo != null && ECG_DrawView.netPatientInfo.m_sPatientId != null && !ECG_DrawView.netPatientInfo.m_sPatientId.isEmpty()) {
                    AppUtils.showCenteredToast(drawView.contextRef, ECG_Main_Activity.ecgnetFoundMsg);
                    netBundle.putString("PatientId", ECG_DrawView.netPatientInfo.m_sPatientId);
                    netBundle.putString("PatientName", ECG_DrawView.netPatientInfo.m_sPatientName);
                    netBundle.putString("PatientGender", ECG_DrawView.netPatientInfo.m_sSex);
                    if (ECG_DrawView.netPatientInfo.m_sAge != null && !ECG_DrawView.netPatientInfo.m_sAge.isEmpty()) {
                        // The age key is added only when m_sAge is non-empty; Integer.parseInt
                        // parses the number extracted from it.
                        netBundle.putInt("PatientAge", Integer.parseInt(AppUtils.extractNumber(ECG_DrawView.netPatientInfo.m_sAge)));
                    }
                    netBundle.putString("PatientApplyHos", ECG_DrawView.netPatientInfo.m_sApplyHos);
                    netBundle.putString("PatientDeptName", ECG_DrawView.netPatientInfo.m_sApplyDeptName);
                    netBundle.putString("PatientBranch", ECG_DrawView.netPatientInfo.m_sApplyBranch);
                    netBundle.putString("PatientCheckNumber", ECG_DrawView.netPatientInfo.m_sCheckNumber);
                    netBundle.putString("PatientHospitalNo", ECG_DrawView.netPatientInfo.m_sHospitalNo);
                    netBundle.putString("PatientOutPatientNo", ECG_DrawView.netPatientInfo.m_sOutPatientNo);
                    netBundle.putString("PatientBedNo", ECG_DrawView.netPatientInfo.m_sBedNo);
                    netBundle.putString("PatientExamNo", ECG_DrawView.netPatientInfo.m_sExamNo);
                    netBundle.putString("PatientApplyDate", ECG_DrawView.netPatientInfo.m_sApplyDate);
                    ((ECG_Main_Activity) drawView.contextRef).showNewPatientDialog(netBundle);
                } else {
                    netBundle.putString("PatientId", ECG_DrawView.patientIdValue);
                    netBundle.putString("PatientCheckNumber", ECG_DrawView.checkNoValue);
                    AppUtils.showCenteredToast(drawView.contextRef, ECG_Main_Activity.ecgnetErrorMsg);
                    ((ECG_Main_Activity) drawView.contextRef).showNewPatientDialog(netBundle);
                }
                break;

            case 27:
                AppUtils.showCenteredToast(drawView.contextRef, LoginManager.loginStatOfflineIdError);
                break;

            case 28:
                AppUtils.showCenteredToast(drawView.contextRef, LoginManager.loginStatOfflinePasswordError);
                break;

            case 29:
                AppUtils.showCenteredToast(drawView.contextRef, LoginManager.loginStatOfflineServerError);
                break;

            case 30:
                AppUtils.showCenteredToast(drawView.contextRef, LoginManager.loginStatOfflinePortError);
                break;

            // Starts a manual upload. The upload button stays disabled until 24, 33, 34, 107 or
            // 207 enable it again, and uploadRequested stops 107 and 207 from generating or
            // printing a report afterwards.
            case 31:
                ((ECG_Main_Activity) drawView.contextRef).uploadButton.setEnabled(false);
                ECG_Main_Activity.uploadRequested = true;
                drawView.startRequest(FtpUploadThread.uploadStartMsg, 10, -1);
                break;

            case 32:
                // Refreshes the upload image from the current type: 11 for type 0, 12 for any
                // other.
                buttonIndex2 = SettingsManager.ServerConfig.uploadType == 0 ? 11 : 12;
                ((ECG_Main_Activity) drawView.contextRef).uploadButton.setImageBitmap(drawView.buttonBitmaps[buttonIndex2]);
                break;

            case 33:
                ((ECG_Main_Activity) drawView.contextRef).uploadButton.setEnabled(true);
                AppUtils.showCenteredToast(drawView.contextRef, FtpUploadThread.uploadHintMsg);
                break;

            case 34:
                ((ECG_Main_Activity) drawView.contextRef).uploadButton.setEnabled(true);
                AppUtils.showCenteredToast(drawView.contextRef, FtpUploadThread.uploadTipMsg);
                break;

            case 101:
                // Records one file uploaded through FTP, using the bundle keys filled by
                // FtpUploadHandler. The guid becomes the database file name by adding .xml, so abc
                // gives abc.xml.
                String uploadFileGuid = msg.getData().getString("UploadedFileName");
                String uploadInfo_FileName = uploadFileGuid + ".xml";
                boolean uploadInfo_IsLastFile = msg.getData().getBoolean("IsLastFile");
                // The UpLoadMark value written on success: 1 without EcgNet; with EcgNet, 1 for an
                // upper judge file and 3 otherwise.
                int uploadMark4Db = 3;
                boolean uploadSuccess = true;
                if (ECG_Main_Activity.isEcgNet) {
                    if (msg.getData().getBoolean("IsUpperJudge")) {
                        uploadMark4Db = 1;
                    }

                    Logger.e("Uploaded " + uploadInfo_FileName + " from main, status = " + uploadMark4Db);
                    // With EcgNet, success is decided by asking the server for the guid's status
                    // rather than by the transfer itself.
                    uploadSuccess = false;
                    // The loop condition post-decrements, so the server is queried at most 5 times
                    // with a 200 ms sleep after each failure, about 1 s in total, on this
                    // handler's thread. An interrupt ends the retries with the result obtained so
                    // far.
                    int retryCount = 5; // 5 times
                    try {
                        // A failed query is repeated after a pause of 200 ms, so the server has
                        // time to register the file
                        while (retryCount-- > 0) {
                            uploadSuccess = LoginManager.queryEcgStatus(uploadFileGuid) > 0;
                            Logger.e("Guid(" + uploadFileGuid + ") uploaded " + (uploadSuccess ? "successfully." : "failed."));
                            if (uploadSuccess) {
                                break;
                            }
                            Thread.sleep(200);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    uploadMark4Db = 1;
                }

                // Only a confirmed file updates its database row and uploadedCount. uploadIndex
                // advances either way, so the progress bar moves past failed files.
                if (uploadSuccess) {
                    EcgDatabaseHelper updateEcgDbHelperEx = new EcgDatabaseHelper(drawView.contextRef);
                    // The file name is passed wrapped in single quotes and paired with FileName,
                    // and 0 is paired with UpLoadMark in the same arrays.
                    updateEcgDbHelperEx.updateValues("ECG_DATA_TAB", new String[]{"UpLoadMark"}, new String[]{Integer.toString(uploadMark4Db)}, new String[]{"FileName", "UpLoadMark"}, new String[]{"'" + uploadInfo_FileName + "'", "0"});
                    updateEcgDbHelperEx.closeDatabase();
                    FtpUploadThread.uploadedCount++;
                }
                FtpUploadThread.uploadIndex++;

                // The last file sets uploadFinished to 1, which ends the polling loop in
                // UploadProgressRunnable. Otherwise message 109 goes to
                // FtpUploadThread.uploadHandler, the code FtpUploadHandler uses to put the next
                // file name in the dialog title.
                if (uploadInfo_IsLastFile) {
                    FtpUploadThread.uploadFinished = 1;
                } else {
                    FtpUploadThread.uploadHandler.sendEmptyMessage(109);
                }
                break;

            case 107:
                // An uploadFinished of 1 reports success. 0, or the -1 set by FtpUploadHandler on
                // failure, abort or stop, reports failure.
                if (FtpUploadThread.uploadFinished == 1) {
                    AppUtils.showCenteredToast(drawView.contextRef, FtpUploadThread.uploadSuccessMsg);
                } else {
                    AppUtils.showCenteredToast(drawView.contextRef, FtpUploadThread.uploadFailedMsg);
                }

                ((ECG_Main_Activity) drawView.contextRef).uploadButton.setEnabled(true);
                // Without a manual upload request the flow continues: exportMode 0 generates the
                // report, and any other mode prints it only when autoPrint is set.
                if (!ECG_Main_Activity.uploadRequested) {
                    if (SettingsManager.ServerConfig.exportMode == 0) {
                        drawView.generateReport();
                    } else if (SettingsManager.ServerConfig.autoPrint) {
                        drawView.printReport();
                    }
                }
                break;

            case 207:
                // Result of the EcgUploadThread path. uploadIndex equal to 1 counts as success and
                // marks the row of xmlFileName with UpLoadMark 1, and then the same report step as
                // 107 follows.
                if (EcgUploadThread.uploadIndex == 1) {
                    EcgDatabaseHelper dbHelper = new EcgDatabaseHelper(drawView.contextRef);
                    dbHelper.updateValues("ECG_DATA_TAB", new String[]{"UpLoadMark"}, new String[]{"1"}, new String[]{"FileName"}, new String[]{"'" + ECG_DrawView.xmlFileName + "'"});
                    dbHelper.closeDatabase();
                    AppUtils.showCenteredToast(drawView.contextRef, FtpUploadThread.uploadSuccessMsg);
                } else {
                    AppUtils.showCenteredToast(drawView.contextRef, FtpUploadThread.uploadFailedMsg);
                }

                ((ECG_Main_Activity) drawView.contextRef).uploadButton.setEnabled(true);
                if (!ECG_Main_Activity.uploadRequested) {
                    if (SettingsManager.ServerConfig.exportMode == 0) {
                        drawView.generateReport();
                    } else if (SettingsManager.ServerConfig.autoPrint) {
                        drawView.printReport();
                    }
                }
                break;
        }
    }
}
