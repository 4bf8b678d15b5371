/*
 * Resumes the app's flow after a dialog closes, choosing the next step by the integer in
 * drawView.pendingRequestType. Steps include reconnecting a Bluetooth or USB device, starting an
 * acquisition, finishing a save, previewing or printing an exported report, filling patient
 * fields, uploading, and handling database menu choices. Nearly all state is shared through static
 * fields on ECG_DrawView, ECG_Main_Activity, SettingsManager and related classes, so callers must
 * set those fields and pendingRequestType before the dialog is dismissed. Several branches pass
 * the work on by sending message codes to drawView.uiHandler or the activity's messageHandler.
 * Others call startRequest with a request number (0, 9, 12, 13, 15, 16) that also has its own case
 * in this switch.
 */
package com.jaltedor.ecgtab;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.support.v4.print.PrintHelper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltedor.ecgtab.activity.DatabaseActivity;
import com.jaltedor.ecgtab.activity.ReAnalysisActivity;
import com.jaltedor.ecgtab.dialog.SettingContentFragment;

import java.util.Calendar;

import common.util.log.Logger;

class DismissHandler implements DialogInterface.OnDismissListener {
    /**
     * The view whose fields and static state choose and drive every branch; it also supplies the
     * Context through contextRef.
     */
    final ECG_DrawView drawView;
    /**
     * This view and the next three are touched only by case 6, which copies patient data from
     * drawView.patientReport into them.
     */
    final TextView ageView;
    final TextView nameView;
    final Spinner genderSpinner;
    final MyDateSpinner dateSpinner;

    /**
     * Only stores the references; nothing here reads them until a dialog is dismissed.
     */
    DismissHandler(ECG_DrawView drawView, TextView ageView, TextView nameView, Spinner genderSpinner,
                   MyDateSpinner dateSpinner) {
        this.drawView = drawView;
        this.ageView = ageView;
        this.nameView = nameView;
        this.genderSpinner = genderSpinner;
        this.dateSpinner = dateSpinner;
    }

    // Continues the request that was pending when the dialog was closed
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Values with no case, such as 11 and 17 to 21, fall through to default and do nothing.
        switch (drawView.pendingRequestType) {
            case 0:
                // When the static isSecondAdd flag is set, only drawing is re-enabled, and the
                // reconnect steps below are skipped.
                if (ECG_DrawView.isSecondAdd) {
                    Logger.log("isSecondAdd");
                    drawView.drawingActive = true;
                    return;
                }

                Logger.log("isSecondAdd else");
                // Stops the device with false, then marks a connection as pending before deciding
                // how to reconnect.
                drawView.stopDisconnectDevice(false);
                BluetoothOperation.connectPending = true;
                // With onlyPairedDevice set, stopDisconnectDevice(true) is called again; otherwise
                // the user gets the alert dialog built from the two BluetoothOperation names.
                if (ECG_Main_Activity.onlyPairedDevice) {
                    drawView.stopDisconnectDevice(true);
                } else {
                    drawView.showAlertDialog((ECG_Main_Activity) drawView.contextRef, BluetoothOperation.quinaryName,
                            BluetoothOperation.quaternaryName, false);
                }
                break;
            case 1:
                // A save from ReAnalysisActivity is handled once: its flag is cleared here, so the
                // next dismissal of this type takes the normal path.
                if (ReAnalysisActivity.saved) {
                    ReAnalysisActivity.saved = false;
                    ((ECG_Main_Activity) drawView.contextRef).saveButton.setEnabled(false);
                    return;
                }

                ((ECG_Main_Activity) drawView.contextRef).startButton.setEnabled(true);
                ((ECG_Main_Activity) drawView.contextRef).saveButton.setEnabled(false);

                // waveDirty decides whether the save counts as successful; if it is false, only
                // the saveFailText toast is shown.
                if (drawView.waveDirty) {
                    if (ECG_Main_Activity.databaseEnabled) {
                        // The entry added to the file-name list is "0_", then the XML file name,
                        // then "&", and it is added only when the database feature is on.
                        ECG_DrawView.appendFileNameList("0_" + ECG_DrawView.xmlFileName + "&", true);
                    }
                    // Both paths end in checkReportType: launch mode 1 first opens a request of
                    // type 12 with the generating prompt, and case 12 below calls checkReportType.
                    if (ECG_Main_Activity.launchMode == 1) {
                        drawView.startRequest(ECG_DrawView.generatingPrompt, 12, -1);
                    } else {
                        drawView.checkReportType();
                    }
                } else {
                    Logger.log("tx_save_failed");
                    AppUtils.showCenteredToast(drawView.contextRef, drawView.saveFailText);
                }
                break;
            case 2:
                // With no active session, the device is released and a reconnect is set up instead
                // of starting to record.
                if (!DataAcquisition.sessionActive) {
                    if (!DataAcquisition.usbMode) {
                        drawView.acquisition.disconnect();
                    }

                    if (!DataAcquisition.usbMode) {
                        // "none" is the default when no Bluetooth address was ever stored; in that
                        // case, or when only paired devices are used, the device is stopped with
                        // true and no address dialog is shown.
                        String address = AppUtils.prefs.getString("BlueTooth_Address", "none");
                        if (address.equalsIgnoreCase("none") || ECG_Main_Activity.onlyPairedDevice) {
                            drawView.stopDisconnectDevice(true);
                        } else {
                            drawView.showAlertDialog((ECG_Main_Activity) drawView.contextRef, BluetoothOperation.quinaryName,
                                    BluetoothOperation.quaternaryName, false);
                        }
                    }

                    // In USB mode the Bluetooth steps above are skipped and only this stop call
                    // runs.
                    if (DataAcquisition.usbMode) {
                        drawView.stopDisconnectDevice(true);
                    }
                } else if (drawView.connectingFlag) {
                    ((ECG_Main_Activity) drawView.contextRef).startButton.setEnabled(true);
                    // A dismissal while connectingFlag is set re-enables Start and clears the
                    // flag, so a later dismissal takes the recording path below.
                    AppUtils.showCenteredToast(drawView.contextRef, SettingContentFragment.deviceNameUnused);
                    drawView.connectingFlag = false;
                } else {
                    if (!SettingsManager.demoMode) {
                        // Outside demo mode, protocol types -112 and -111 record at 1000 samples
                        // per second; every other protocol, and demo mode, uses 500.
                        if (DataAcquisition.protocolType == -112 || DataAcquisition.protocolType == -111) {
                            ECG_DrawView.setSampleRate(1000);
                        } else {
                            ECG_DrawView.setSampleRate(500);
                        }
                    } else {
                        ECG_DrawView.setSampleRate(500);
                    }

                    // Peak flags, the record timer, the pacemaker and special marks, the drawn
                    // index and the heart rate are all zeroed so the new recording does not carry
                    // values from the previous one.
                    AppUtils.resetPeakFlags();

                    ECG_DrawView.recordSeconds = 0;
                    ECG_DrawView.pacemakerFlag = false;
                    ECG_DrawView.specialMarkFlag = false;
                    ECG_DrawView.lastDrawnIndex = 0;
                    ECG_Analysis.analysis_HR = 0;

                    // checkDate and checkTime are fixed here when recording starts, and they also
                    // make up the log session name built below.
                    ECG_DrawView.checkDate = AppUtils.getCurrentDateString(false);
                    ECG_DrawView.checkTime = AppUtils.getCurrentTimeString(false);

                    // The session name is the device model and "-", followed by the date joined
                    // with "-" and the time joined with ":", each passed through replaceSeparator with
                    // an empty string.
                    StringBuilder operationBuilder = new StringBuilder();
                    operationBuilder.append(SettingsManager.deviceModel + "-");
                    // There is no separator between the date part and the time part, so both sets
                    // of digits run together after the model and its dash.
                    operationBuilder.append(AppUtils.replaceSeparator(ECG_DrawView.checkDate, "-", ""));
                    operationBuilder.append(AppUtils.replaceSeparator(ECG_DrawView.checkTime, ":", ""));
                    Logger.beginSession(operationBuilder.toString());
                    Logger.logEvent("Start:" + operationBuilder.toString());
                    // The analysis filter is reset before startDrawing, so the first new samples
                    // do not pass through leftover filter state.
                    ECG_Analysis.ResetFilter();
                    drawView.startDrawing();
                    ((ECG_Main_Activity) drawView.contextRef).settingButton.setEnabled(false);
                    ((ECG_Main_Activity) (drawView.contextRef)).databaseButton.setEnabled(false);
                    ((ECG_Main_Activity) (drawView.contextRef)).saveButton.setEnabled(false);
                    ((ECG_Main_Activity) drawView.contextRef).filterButton.setEnabled(true);
                    ((ECG_Main_Activity) drawView.contextRef).stopButton.setEnabled(true);
                    ((ECG_Main_Activity) drawView.contextRef).reAnalysisButton.setEnabled(false);
                    // This runs after the button states are set: while recording, only Filter and
                    // Stop are enabled. It then opens a request of type 0, which case 0 handles on
                    // its dismissal.
                    drawView.startRequest(BluetoothOperation.senderKeyByte, 0, -1);
                }
                break;
            case 3:
                Logger.log("loading_data is " + drawView.reviewMode);
                // Review mode hides the re-analysis button unless the record has 12 leads and the
                // web/ECG-net pair is not both on. Because && binds before ||, the test reads
                // leadCount != 12 || (isWebEnabled && isEcgNet).
                if (drawView.reviewMode) {
                    // If neither the hide nor the show condition holds, the button keeps its
                    // current visibility.
                    if (ECG_DrawView.leadCount != 12 || ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isEcgNet) {
                        ((ECG_Main_Activity) drawView.contextRef).reAnalysisButton.setVisibility(View.GONE);
                    } else if (ECG_Main_Activity.reAnalysisEnabled && ECG_Main_Activity.isStandardMode) {
                        ((ECG_Main_Activity) drawView.contextRef).reAnalysisButton.setVisibility(View.VISIBLE);
                    }
                    drawView.uiHandler.sendEmptyMessage(3);
                } else {
                    // Outside review mode, data is marked not ready and upload is disabled. The
                    // same visibility rule applies but skips the lead-count check, and then the
                    // heightLabel toast is shown.
                    drawView.dataReady = false;
                    ((ECG_Main_Activity) drawView.contextRef).uploadButton.setEnabled(false);
                    if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isEcgNet) {
                        ((ECG_Main_Activity) drawView.contextRef).reAnalysisButton.setVisibility(View.GONE);
                    } else {
                        if (ECG_Main_Activity.reAnalysisEnabled && ECG_Main_Activity.isStandardMode) {
                            ((ECG_Main_Activity) drawView.contextRef).reAnalysisButton.setVisibility(View.VISIBLE);
                        }
                    }
                    AppUtils.showCenteredToast(drawView.contextRef, AppUtils.heightLabel);
                }
                break;
            case 4:
                // The export toast needs both report indices to be nonzero and trend mode to be
                // off.
                if (ECG_DrawView.reportStartIndex != 0 && ECG_DrawView.reportEndIndex != 0 && !ECG_DrawView.trendMode) {
                    AppUtils.showCenteredToast(drawView.contextRef, ECG_DrawView.exportSuccessPrompt);
                }

                // In history mode the exported file is previewed, unless the report was saved with
                // auto print on; in that case the printReport call further down handles it
                // instead.
                if (ECG_DrawView.reportEndIndex != 0 && ECG_DrawView.historyMode && !ECG_DrawView.trendMode
                        && (!ECG_DrawView.reportSaved || !SettingsManager.ServerConfig.autoPrint)) {
                    try {
                        // The length > 4 check keeps substring(length - 4) in range. For example,
                        // "a.jpeg" has length 6: its last 3 characters "peg" fail the jpg test,
                        // but its last 4 characters "jpeg" match.
                        if (ECG_DrawView.checkTimeOther.length() > 4) {
                            if (ECG_DrawView.checkTimeOther.substring(ECG_DrawView.checkTimeOther.length() - 3).equalsIgnoreCase("jpg") ||
                                    ECG_DrawView.checkTimeOther.substring(ECG_DrawView.checkTimeOther.length() - 4).equalsIgnoreCase("jpeg")) {
                                Logger.log("Preview JPG.");
                                Logger.log(ECG_DrawView.checkTimeOther);
                                drawView.contextRef.startActivity(AppUtils.openImageIntent(ECG_DrawView.checkTimeOther, drawView.contextRef));
                            } else {
                                // Any other extension opens nothing. Any exception thrown while
                                // opening the viewer only shows the resultTitleH toast.
                                if (ECG_DrawView.checkTimeOther.substring(ECG_DrawView.checkTimeOther.length() - 3).equalsIgnoreCase("pdf")) {
                                    Logger.log("Preview PDF.");
                                    Logger.log(ECG_DrawView.checkTimeOther);
                                    drawView.contextRef.startActivity(AppUtils.openPdfIntentLogged(ECG_DrawView.checkTimeOther, drawView.contextRef));
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.showCenteredToast(drawView.contextRef, drawView.resultTitleH);
                    }
                }

                // Direct printing needs API 19 or later, where PrintManager is available, and it
                // only runs in trend mode outside history mode.
                if (ECG_DrawView.reportEndIndex != 0 && !ECG_DrawView.historyMode && ECG_DrawView.trendMode && Build.VERSION.SDK_INT >= 19) {
                    try {
                        if (ECG_DrawView.checkTimeOther.length() > 4) {
                            if (ECG_DrawView.checkTimeOther.substring(ECG_DrawView.checkTimeOther.length() - 3).equalsIgnoreCase("jpg") ||
                                    ECG_DrawView.checkTimeOther.substring(ECG_DrawView.checkTimeOther.length() - 4).equalsIgnoreCase("jpeg")) {
                                PrintHelper printHelper = new PrintHelper(drawView.contextRef);
                                printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                                // The image is loaded from the app temp directory with the report
                                // name appended, and it is printed scaled to fit the page.
                                Bitmap bitmap = BitmapFactory.decodeFile(AppUtils.AppPaths.tempDir + ECG_DrawView.checkTimeOther);
                                printHelper.printBitmap("TabletEcgJpgPrint", bitmap);
                            } else if (ECG_DrawView.checkTimeOther.substring(ECG_DrawView.checkTimeOther.length() - 3).equalsIgnoreCase("pdf")) {
                                PrintManager printManager = (PrintManager) drawView.contextRef.getSystemService(Context.PRINT_SERVICE);
                                // A reportFilter above 7 prints on landscape media, and 7 or below
                                // prints portrait; margins are set to none in both cases.
                                PrintAttributes attributes = new PrintAttributes.Builder()
                                        .setMediaSize(ECG_DrawView.reportFilter > 7 ? PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE : PrintAttributes.MediaSize.UNKNOWN_PORTRAIT)
                                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                                        .build();
                                // FilePrintAdapter is given the same temp-directory path that the
                                // JPG branch decodes.
                                printManager.print("TabletEcgPdfPrint", new FilePrintAdapter(AppUtils.AppPaths.tempDir + ECG_DrawView.checkTimeOther), attributes);
                            }
                        }
                    } catch (Exception e) {
                        // Printing failures are ignored
                    }
                }

                // A saved report with server auto print on is printed here, whichever of the
                // branches above ran.
                if (ECG_DrawView.reportSaved && SettingsManager.ServerConfig.autoPrint) {
                    drawView.printReport();
                }

                // When a report file name is present and isYbt is set, the flow continues with a
                // request of type 9, which case 9 turns into message 5 on the activity handler.
                if (ECG_DrawView.checkTimeOther.length() > 4 && ECG_Main_Activity.isYbt) {
                    drawView.startRequest(FtpUploadThread.requestKey, 9, -1);
                }
                break;
            case 5:
                // This database-init flag makes the "0@" seed entry get written only once;
                // commit() stores the flag synchronously before the branch ends.
                if (!AppUtils.prefs.getBoolean("InitDataBase", false)) {
                    ECG_DrawView.appendFileNameList("0@", false);
                    AppUtils.prefs.edit().putBoolean("InitDataBase", true).commit();
                }
                break;
            case 6:
                // A stored age string takes precedence and must be a decimal integer for
                // Integer.parseInt. Without it, the age is the current year minus the birth year,
                // ignoring month and day, so it can be one year too high before the birthday.
                int age = 0;
                if (drawView.patientReport.age != null) {
                    age = Integer.parseInt(drawView.patientReport.age);
                } else if (drawView.patientReport.birthTime.year != 0) {
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    age = currentYear - drawView.patientReport.birthTime.year;
                }

                // An age of 0 means neither source gave a value, so the age field keeps its
                // current text.
                if (age != 0) {
                    ageView.setText("" + age);
                }

                if (drawView.patientReport.name != null) {
                    nameView.setText(drawView.patientReport.name);
                }

                if (drawView.patientReport.sex != null) {
                    genderSpinner.setSelection(AppUtils.parseSex(drawView.patientReport.sex));
                }

                // The date spinner changes only when year, month and day are all nonzero;
                // notifyDataSetChanged then redraws it with the new values.
                if ((drawView.patientReport.birthTime.year != 0) && (drawView.patientReport.birthTime.month != 0) &&
                        (drawView.patientReport.birthTime.day != 0)) {
                    dateSpinner.year = drawView.patientReport.birthTime.year;
                    dateSpinner.month = drawView.patientReport.birthTime.month;
                    dateSpinner.day = drawView.patientReport.birthTime.day;
                    dateSpinner.adapter.notifyDataSetChanged();
                }
                break;
            case 7:
                // Copies each edited patient and request field into the companion static field
                // that holds the value used afterwards, pairing each target with one source.
                ECG_DrawView.patientId = ECG_DrawView.patientIdText;
                ECG_DrawView.patientName = ECG_DrawView.patientNameText;
                ECG_DrawView.patientAgeValue = ECG_DrawView.patientAge;
                ECG_DrawView.patientSexText = ECG_DrawView.patientGenderText;
                ECG_DrawView.birthYearValue = ECG_DrawView.birthYear;
                ECG_DrawView.birthMonthValue = ECG_DrawView.birthMonth;
                ECG_DrawView.birthDayValue = ECG_DrawView.birthDay;
                ECG_DrawView.checkNumber = ECG_DrawView.checkNumberText;
                ECG_DrawView.outpatientNumber = ECG_DrawView.outpatientNumberText;
                ECG_DrawView.hospitalizationNumber = ECG_DrawView.hospitalizationNumberText;
                ECG_DrawView.examNumberOther = ECG_DrawView.examNumber;
                ECG_DrawView.bedNumberOther = ECG_DrawView.bedNumber;
                ECG_DrawView.applyDepartmentName = ECG_DrawView.applyDepartment;
                ECG_DrawView.applyDateText = ECG_DrawView.applyDateTime;
                ECG_DrawView.applyHospitalName = ECG_DrawView.applyHospital;
                ECG_DrawView.applyBranchName = ECG_DrawView.applyBranch;
                ECG_DrawView.applyDoctorName = ECG_DrawView.applyDoctor;
                ECG_DrawView.checkDoctor = ECG_DrawView.auditDoctorText;
                ECG_DrawView.auditDoctor = ECG_DrawView.auditDoctorName;
                // The report line count comes from LoginManager's custom-name count, while the
                // loop below always copies 8 entries.
                ECG_DrawView.reportLineCount = LoginManager.customNameCount;

                // All three arrays must hold at least 8 entries; names come from LoginManager and
                // answers from ECG_DrawView, paired by index.
                for (int idx = 0; idx < 8; idx++) {
                    ECG_DrawView.customItemNames[idx] = LoginManager.customNames[idx];
                    ECG_DrawView.customItemContents[idx] = ECG_DrawView.customAnswers[idx];
                }

                // UI message 3 follows once the copied values are in place; case 3 also sends this
                // message in review mode.
                drawView.uiHandler.sendEmptyMessage(3);
                break;
            case 8:
                ((ECG_Main_Activity) drawView.contextRef).messageHandler.sendEmptyMessage(0);
                break;
            case 9:
                ((ECG_Main_Activity) drawView.contextRef).messageHandler.sendEmptyMessage(5);
                break;
            case 10:
                // A resultIndex of 0 stays local. If no upload was requested, export mode 0
                // generates a report, any other export mode prints only when auto print is on, and
                // otherwise nothing happens.
                if (drawView.resultIndex == 0) {
                    if (!ECG_Main_Activity.uploadRequested) {
                        if (SettingsManager.ServerConfig.exportMode == 0) {
                            drawView.generateReport();
                        } else if (SettingsManager.ServerConfig.autoPrint) {
                            drawView.printReport();
                        }
                    }
                } else {
                    // A nonzero resultIndex uploads. Records without 12 leads always use the FTP
                    // path, whatever uploadMethod is set to.
                    if ((ECG_DrawView.leadCount != 12) || (SettingsManager.ServerConfig.uploadMethod == 0)) {
                        // FTP needs a non-empty address, name and password; if any is empty, UI
                        // message 12 is sent instead.
                        if (!SettingsManager.ServerConfig.ftpAddress.equalsIgnoreCase("") && !SettingsManager.ServerConfig.ftpName.equalsIgnoreCase("")
                                && !SettingsManager.ServerConfig.ftpPassword.equalsIgnoreCase("")) {
                            FtpUploadThread.showProgress = false;
                            // The progress display is turned off before the worklist query starts,
                            // and the query reports back through drawView.uiHandler.
                            FtpUploadThread.startWorklistQuery(drawView.contextRef, drawView.emptyText, drawView.resultIndex, drawView.uiHandler, true);
                        } else {
                            drawView.uiHandler.sendEmptyMessage(12);
                        }
                    } else if (SettingsManager.ServerConfig.uploadMethod == 1) {
                        if (!SettingsManager.ServerConfig.dicomAddress.equalsIgnoreCase("")) {
                            EcgUploadThread.showDialog = false;
                            EcgUploadThread.startUpload(drawView.contextRef, drawView.emptyText, drawView.resultIndex, drawView.uiHandler);
                        } else {
                            drawView.uiHandler.sendEmptyMessage(12);
                        }
                    }
                }
                break;
            case 12:
                drawView.checkReportType();
                break;
            case 13:
                drawView.uiHandler.sendEmptyMessage(15);
                break;
            case 14:
                // Reads the report-query result. Message 16 means no usable response, 17 means the
                // server returned a nonzero errCode, and 18 means the pdf field has no file name.
                if ((drawView.surfaceHolderCallbackA != null) && drawView.surfaceHolderCallbackA.success && (drawView.surfaceHolderCallbackA.response != null)) {
                    if (drawView.surfaceHolderCallbackA.response.errCode != 0) {
                        Logger.log("Get report error. errCode: " + drawView.surfaceHolderCallbackA.response.errCode + ". errMsg: " + drawView.surfaceHolderCallbackA.response.errMsg);
                        drawView.uiHandler.sendEmptyMessage(17);
                    } else if ((drawView.surfaceHolderCallbackA.response.pdf != null) && !drawView.surfaceHolderCallbackA.response.pdf.isEmpty() &&
                            (drawView.surfaceHolderCallbackA.response.pdf.substring(drawView.surfaceHolderCallbackA.response.pdf.lastIndexOf("/") + 1) != null) &&
                            !drawView.surfaceHolderCallbackA.response.pdf.substring(drawView.surfaceHolderCallbackA.response.pdf.lastIndexOf("/") + 1).isEmpty()) {
                        Logger.log("Get report successfully. pdf: " + drawView.surfaceHolderCallbackA.response.pdf);
                        // A valid PDF name starts a request of type 15, whose case below handles
                        // the downloaded file.
                        drawView.startRequest(ECG_DrawView.reportDownloadingPrompt, 15, -1);
                    } else {
                        Logger.log("Get report pdf url error.");
                        drawView.uiHandler.sendEmptyMessage(18);
                    }
                } else {
                    Logger.log("Get report network error.");
                    drawView.uiHandler.sendEmptyMessage(16);
                }
                break;
            case 15:
                // On download success, the file path is stored in the database row and the static
                // field before the PDF viewer starts; failure sends message 19.
                if ((drawView.surfaceHolderCallbackB != null) && drawView.surfaceHolderCallbackB.success) {
                    EcgDatabaseHelper helper = new EcgDatabaseHelper(drawView.contextRef);
                    // The row is matched on FileName with the XML file name wrapped in single
                    // quotes; the new UrlReportFileName value is passed without quotes.
                    helper.updateValues("ECG_DATA_TAB", new String[]{"UrlReportFileName"},
                            new String[]{drawView.surfaceHolderCallbackB.filePath},
                            new String[]{"FileName"}, new String[]{"'" + ECG_DrawView.xmlFileName + "'"});
                    // The helper is closed right after the single update, before the viewer
                    // activity starts.
                    helper.closeDatabase();
                    ECG_DrawView.urlReportFileName = drawView.surfaceHolderCallbackB.filePath;
                    Logger.log("Preview PDF: " + drawView.surfaceHolderCallbackB.filePath);
                    drawView.contextRef.startActivity(AppUtils.openPdfFileIntent(drawView.surfaceHolderCallbackB.filePath, drawView.contextRef));
                } else {
                    Logger.log("Get report file error.");
                    drawView.uiHandler.sendEmptyMessage(19);
                }
                break;
            case 16:
                drawView.uiHandler.sendEmptyMessage(26);
                break;
            case 22:
                // Database menu actions run only if the dialog ended with confirmed set, and
                // LoginManager.checkedCount picks the action. Cases 2, 3 and 4 need
                // ECG_Main_Activity.dialogContext to be a DatabaseActivity, because they cast it.
                if (drawView.confirmed) {
                    switch (LoginManager.checkedCount) {
                        case 1:
                            drawView.uiHandler.sendEmptyMessage(31);
                            break;
                        case 2:
                            ((DatabaseActivity) ECG_Main_Activity.dialogContext).showPatientInfoDialog(ECG_Main_Activity.dialogContext,
                                    DatabaseActivity.patientInfoTitle, DatabaseActivity.patientInfoContent);
                            break;
                        case 3:
                            boolean has12Lead = ((DatabaseActivity) ECG_Main_Activity.dialogContext).hasSelected12Lead();
                            // FTP upload with data format 0 is refused with a toast. DICOM (method
                            // 1) also needs at least one selected 12-lead record. Any other
                            // combination opens the upload dialog.
                            if (SettingsManager.ServerConfig.uploadMethod == 0 && SettingsManager.ServerConfig.uploadDatFormat == 0) {
                                Logger.log("Upload FTP but data format is OFF.");
                                AppUtils.showCenteredToast(ECG_Main_Activity.dialogContext,
                                        drawView.getResources().getString(R.string.prompt_upload_ftp_data_format_off));
                            } else if (SettingsManager.ServerConfig.uploadMethod != 1 || has12Lead) {
                                ((DatabaseActivity) ECG_Main_Activity.dialogContext).showUploadDialog(ECG_Main_Activity.dialogContext,
                                        FtpUploadThread.dicomTitle, FtpUploadThread.dicomMessage);
                            } else {
                                Logger.log("Upload DICOM but there's no 12-lead data.");
                                AppUtils.showCenteredToast(ECG_Main_Activity.dialogContext,
                                        drawView.getResources().getString(R.string.prompt_upload_dicom_no_12lead_data));
                            }
                            break;
                        case 4:
                            ((DatabaseActivity) ECG_Main_Activity.dialogContext).showDownloadDialog(ECG_Main_Activity.dialogContext,
                                    FtpDownloadThread.remotePath, FtpDownloadThread.localPath);
                            break;
                        case 5:
                            // When both the patient ID and the check number are empty, activity
                            // message 3 is sent. Otherwise the open dialog is dismissed and a
                            // request of type 16 starts the query.
                            if (ECG_DrawView.patientIdValue.isEmpty() && ECG_DrawView.checkNoValue.isEmpty()) {
                                ((ECG_Main_Activity) drawView.contextRef).messageHandler.sendEmptyMessage(3);
                            } else {
                                AppUtils.dismissDialog();
                                drawView.startRequest(ECG_Main_Activity.ecgnetQueryingMsg, 16, -1);
                            }
                            break;
                        case 6:
                            // The open dialog is closed before the worklist update dialog opens.
                            AppUtils.dismissDialog();
                            ((ECG_Main_Activity) drawView.contextRef).showUpdateDialog(false);
                            break;
                        case 7:
                            // The HL7 lookup needs a non-empty patient ID input: it dismisses the
                            // open dialog and opens a request of type 13, whose case sends UI
                            // message 15; with no ID, activity message 2 is sent instead.
                            if (!ECG_DrawView.patientIdInputValue.isEmpty()) {
                                AppUtils.dismissDialog();
                                drawView.startRequest(ECG_Main_Activity.hl7FindingMsg, 13, -1);
                            } else {
                                ((ECG_Main_Activity) drawView.contextRef).messageHandler.sendEmptyMessage(2);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            // The analysis result is set on the activity before finish(), so the result is in
            // place when the activity closes.
            case 23:
                ((ECG_Main_Activity) drawView.contextRef).setAnalysisResult();
                ((ECG_Main_Activity) drawView.contextRef).finish();
                break;
            default:
                break;
        }
    }
}
