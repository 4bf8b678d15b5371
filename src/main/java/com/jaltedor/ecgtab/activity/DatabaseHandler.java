/*
 * Finishes, on the UI thread, the steps that background transfer threads and the record database
 * screen post here, choosing work by message.what. Codes 101 and 301 complete one uploaded or
 * downloaded file: they update its ECG_DATA_TAB row and the static counters on FtpUploadThread or
 * FtpDownloadThread, then either set that thread's finish flag or send 109/309 to ask for the next
 * file. Codes 107, 307 and 207 turn those counters into a result toast and refresh the list, while
 * 0 and 17 write the patient fields held in DatabaseActivity statics to the row under the cursor.
 * The other codes start transfers, load or open records, or pick a toast text. Because the state
 * is shared through static fields, a sender must set them before posting its message.
 */
package com.jaltedor.ecgtab.activity;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jaltedor.ecgtab.AppUtils;
import com.jaltedor.ecgtab.FtpUploadThread;
import com.jaltedor.ecgtab.ECG_DrawView;
import com.jaltedor.ecgtab.ECG_Main_Activity;
import com.jaltedor.ecgtab.EcgDatabaseHelper;
import com.jaltedor.ecgtab.EcgExporter;
import com.jaltedor.ecgtab.LoginManager;
import com.jaltedor.ecgtab.EcgUploadThread;
import com.jaltedor.ecgtab.FtpDownloadThread;
import com.jaltedor.ecgtab.R;
import common.util.log.Logger;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Bound to one DatabaseActivity; the branches read its context, cursor, dbHelper and
 * selectedPosition and call its list and transfer methods.
 */
class DatabaseHandler extends Handler {
    final DatabaseActivity activity;

    DatabaseHandler(DatabaseActivity databaseActivity) {
        this.activity = databaseActivity;
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, so it can stand as a
     * literal in the where values passed to updateValues; for example O'Hara.xml becomes
     * 'O''Hara.xml' and null becomes ''.
     */
    private static String quoteLiteral(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    @Override
    public void handleMessage(Message message) {
        // The codes in the hundreds are tested first with plain ifs; the small codes go through
        // the switch below, and an unknown code returns without a toast.
        int what = message.what;
        if (what == 101) {
            int retries = 5;
            Bundle data = message.getData();
            String uploadedName = data.getString("UploadedFileName");
            // The message carries the name without an extension while the table keys rows by the
            // .xml name, so "abc" is looked up as "abc.xml".
            String xmlName = uploadedName + ".xml";
            boolean isLastFile = data.getBoolean("IsLastFile");
            int uploadMark;
            boolean uploaded;
            // In EcgNet mode the mark depends on IsUpperJudge (1 when true, 3 otherwise) and the
            // server is asked whether the file arrived; in any other mode the mark is 1 and the
            // file counts as uploaded without a query.
            if (ECG_Main_Activity.isEcgNet) {
                if (data.getBoolean("IsUpperJudge")) {
                    uploadMark = 1;
                } else {
                    uploadMark = 3;
                }
                Logger.e("Uploaded " + xmlName + "from db, status = " + uploadMark);
                uploaded = true;
                // Ask the server up to five times whether the report arrived
                while (true) {
                    // remaining is stored back only after a failed query, so with retries at 5
                    // there are at most five queries; after the fifth failure retries is 0, the
                    // loop exits and uploaded stays false.
                    int remaining = retries - 1;
                    try {
                        if (retries > 0) {
                            // A positive status from the server is taken as proof that the report
                            // arrived.
                            if (LoginManager.queryEcgStatus(uploadedName) > 0) {
                                Logger.e("Guid(" + uploadedName + ") uploaded successfully.");
                                uploaded = true;
                            } else {
                                Logger.e("Guid(" + uploadedName + ") uploaded failed.");
                                uploaded = false;
                            }
                            if (!uploaded) {
                                retries = remaining;
                                // The server gets 200 ms to register the file before the next query
                                Thread.sleep(200);
                                continue;
                            }
                        }
                        // Reached after a success or once retries is 0. An interrupt leaves
                        // uploaded as the last query set it.
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } else {
                uploaded = true;
                uploadMark = 1;
            }
            // Only a confirmed file changes its row and uploadedCount; an unconfirmed one still
            // moves the upload forward below.
            if (uploaded) {
                EcgDatabaseHelper uploadDbHelper = new EcgDatabaseHelper(this.activity.context);
                // The where clause also requires UpLoadMark = 0, so only a row not yet marked gets
                // the new mark and a row that already has a mark keeps it.
                uploadDbHelper.updateValues("ECG_DATA_TAB", new String[]{"UpLoadMark"}, new String[]{Integer.toString(uploadMark)}, new String[]{"FileName", "UpLoadMark"}, new String[]{quoteLiteral(xmlName), "0"});
                uploadDbHelper.closeDatabase();
                FtpUploadThread.uploadedCount++;
            }
            // uploadIndex counts every handled file, confirmed or not.
            FtpUploadThread.uploadIndex++;
            // The last file sets uploadFinished instead of requesting more; otherwise 109 asks the
            // upload side for the next file.
            if (isLastFile) {
                FtpUploadThread.uploadFinished = 1;
                return;
            }
            FtpUploadThread.uploadHandler.sendEmptyMessage(109);
            return;
        }
        if (what == 301) {
            // After a cancel the message is dropped whole: no progress step and no 309, so the
            // download chain stops here.
            if (FtpDownloadThread.cancelled) {
                return;
            }
            Bundle data = message.getData();
            String downloadedName = data.getString("DownloadedFileName");
            boolean isLastFile = data.getBoolean("IsLastFile");
            Logger.e("Downloaded " + downloadedName);
            // baseName drops the last extension, so "R123.zip" gives "R123"; the name needs a dot.
            String baseName = downloadedName.substring(0, downloadedName.lastIndexOf("."));
            // The outer archive unpacks into tempDir/baseName/, and the XML report and any inner
            // zips are read from there.
            AppUtils.unzipToDir(AppUtils.AppPaths.tempDir + downloadedName, AppUtils.AppPaths.tempDir + baseName + File.separator);
            String[] names = new File(AppUtils.AppPaths.tempDir + baseName + File.separator).list();
            String xmlName = baseName + ".xml";
            String secondImage = "";
            String firstImage = "";
            // Unpack the inner archives and remember the report images they contain
            for (String name : names) {
                // Each inner zip other than the report XML is unpacked in place. If there are
                // several, the last one sets firstImage, and secondImage keeps an earlier value
                // when a later zip has no _2 image. For inner "A.zip", firstImage is "A.bmp" and
                // secondImage is "A_2.bmp" only if that file exists after unpacking.
                if (!name.equalsIgnoreCase(xmlName) && name.endsWith(".zip")) {
                    AppUtils.unzipToDir(AppUtils.AppPaths.tempDir + baseName + File.separator + name, AppUtils.AppPaths.tempDir + baseName + File.separator);
                    firstImage = name.substring(0, name.lastIndexOf(".")) + ".bmp";
                    secondImage = new File(new StringBuilder().append(AppUtils.AppPaths.tempDir).append(baseName).append(File.separator).append(name.substring(0, name.lastIndexOf("."))).append("_2.bmp").toString()).exists() ? name.substring(0, name.lastIndexOf(".")) + "_2.bmp" : secondImage;
                }
            }
            // firstImage is set only when an inner zip was found; without one nothing is copied or
            // recorded, but progress still advances and the temp files are deleted below.
            if (!(firstImage == null || firstImage.isEmpty())) {
                EcgExporter ecgExporter = new EcgExporter();
                // loadPartJaltedorXml fills reportFields, and the server status is updated only if
                // that parse returns true; both must succeed before anything is copied or written.
                boolean reportUpdated = ecgExporter.loadPartJaltedorXml(AppUtils.AppPaths.tempDir + baseName + File.separator + xmlName);
                if (reportUpdated) {
                    reportUpdated = LoginManager.updateStatus(baseName);
                }
                Logger.e("update report status " + reportUpdated);
                if (reportUpdated) {
                    // The report and its images are copied from temp into dataDir before the temp
                    // copies are deleted below, and each image is added to the gallery.
                    AppUtils.copyFileByPath(AppUtils.AppPaths.tempDir + baseName + File.separator + xmlName, AppUtils.AppPaths.dataDir + xmlName, true);
                    AppUtils.copyFileByPath(AppUtils.AppPaths.tempDir + baseName + File.separator + firstImage, AppUtils.AppPaths.dataDir + firstImage, true);
                    AppUtils.addImageToGallery(this.activity, AppUtils.AppPaths.dataDir + firstImage);
                    if (!secondImage.isEmpty()) {
                        AppUtils.copyFileByPath(AppUtils.AppPaths.tempDir + baseName + File.separator + secondImage, AppUtils.AppPaths.dataDir + secondImage, true);
                        AppUtils.addImageToGallery(this.activity, AppUtils.AppPaths.dataDir + secondImage);
                    }
                    // A downloaded report gets UpLoadMark 2 and EcgNetDownloadMark 1.
                    String uploadMark = Integer.toString(2);
                    EcgDatabaseHelper ecgDatabaseHelper = new EcgDatabaseHelper(this.activity.context);
                    // columns and columnValues pair up by index, so adding a column means
                    // extending both lists and the array size of 21.
                    String[] columns = new String[]{"UpLoadMark", "EcgNetDownloadMark", "Name", "Gender", "Age", "HospitalizationNumber", "OutpatientNumber", "CheckNumber", "BedNumber", "ExamNumber", "ApplyDateTime", "ApplyHospital", "ApplyBranch", "ApplyDepartment", "ApplyDoctor", "checkDate", "checkTime", "CheckDoctor", "AuditDoctor", "EcgNetImgFileName", "EcgNetImgFile2Name"};
                    String[] columnValues = new String[21];
                    columnValues[0] = uploadMark;
                    columnValues[1] = "1";
                    columnValues[2] = ecgExporter.reportFields.patientName;
                    columnValues[3] = ecgExporter.reportFields.sex;
                    columnValues[4] = ecgExporter.reportFields.age;
                    columnValues[5] = ecgExporter.reportFields.hospitalizationNumber;
                    columnValues[6] = ecgExporter.reportFields.outpatientNumber;
                    columnValues[7] = ecgExporter.reportFields.checkNumber;
                    columnValues[8] = ecgExporter.reportFields.bedNumber;
                    columnValues[9] = ecgExporter.reportFields.examNumber;
                    columnValues[10] = ecgExporter.reportFields.applyDate;
                    columnValues[11] = ecgExporter.reportFields.applyHospital;
                    columnValues[12] = ecgExporter.reportFields.applyBranch;
                    columnValues[13] = ecgExporter.reportFields.applyDepartment;
                    columnValues[14] = ecgExporter.reportFields.applyDoctor;
                    columnValues[15] = ecgExporter.reportFields.checkDate;
                    columnValues[16] = ecgExporter.reportFields.checkTime;
                    columnValues[17] = ecgExporter.reportFields.checkDoctor;
                    columnValues[18] = ecgExporter.reportFields.auditDoctor;
                    columnValues[19] = firstImage;
                    columnValues[20] = (secondImage == null || secondImage.isEmpty()) ? "" : secondImage;
                    // This update matches on FileName only, so it overwrites the row whatever its
                    // current mark.
                    ecgDatabaseHelper.updateValues("ECG_DATA_TAB", columns, columnValues, new String[]{"FileName"}, new String[]{quoteLiteral(xmlName)});
                    ecgDatabaseHelper.closeDatabase();
                    // fileCount counts only reports whose row was updated; codes 307 and 25 show
                    // it.
                    FtpDownloadThread.fileCount++;
                }
            }
            // progress counts every handled file, whether or not its report was stored.
            FtpDownloadThread.progress++;
            AppUtils.deleteFile(AppUtils.AppPaths.tempDir + downloadedName);
            AppUtils.deleteFile(AppUtils.AppPaths.tempDir + baseName + File.separator);
            // The last file sets stopFlag instead of sending 309, so no further file is requested.
            if (isLastFile) {
                FtpDownloadThread.stopFlag = 1;
                return;
            }
            FtpDownloadThread.workerHandler.sendEmptyMessage(309);
            return;
        }
        if (what == 400) {
            Logger.e("DatabaseActivity - mHandler - 400");
            this.activity.hideSelectBar();
            this.activity.applyFilter();
            // Code 400 hides the select bar and refreshes the list, then starts the transfer for
            // code 12.
            this.activity.startTransfer(DatabaseActivity.refreshMessage, 12, -1);
            return;
        }
        // 107 summarises an upload run and 307 a download run; both then refresh the list.
        if (what == 107 || what == 307) {
            String resultMessage;
            if (what == 107) {
                // Once the upload is finished, a negative uploadedCount selects the failure text.
                // Before it finishes, only a positive count gets the count text, so uploadedCount
                // -1 with uploadFinished 0 shows the no-file message.
                if (FtpUploadThread.uploadFinished == 1) {
                    if (FtpUploadThread.uploadedCount < 0) {
                        resultMessage = FtpUploadThread.uploadFailedMsg;
                    } else if (FtpUploadThread.uploadedCount != 0) {
                        resultMessage = String.format(FtpUploadThread.uploadedCountFormat, new Object[]{Integer.valueOf(FtpUploadThread.uploadedCount)});
                    } else {
                        resultMessage = FtpUploadThread.noFileUploadedMessage;
                    }
                } else if (FtpUploadThread.uploadedCount > 0) {
                    resultMessage = String.format(FtpUploadThread.uploadedCountFormat, new Object[]{Integer.valueOf(FtpUploadThread.uploadedCount)});
                } else {
                    resultMessage = FtpUploadThread.noFileUploadedMessage;
                }
            } else if (FtpDownloadThread.fileCount > 0) {
                resultMessage = String.format(FtpDownloadThread.downloadedCountFormat, new Object[]{Integer.valueOf(FtpDownloadThread.fileCount)});
            } else {
                resultMessage = FtpDownloadThread.noReportMessage;
            }
            AppUtils.showCenteredToast(this.activity.context, resultMessage);
            this.activity.hideSelectBar();
            this.activity.applyFilter();
            return;
        }
        if (what == 208) {
            Logger.e("DicomUpload - 3");
            // The default ".dcm" applies when the key is missing. The last three characters become
            // "xml", so "a.dcm" maps to "a.xml" and the default maps to ".xml".
            String uploadedName = message.getData().getString("UploadedFileName", ".dcm");
            String xmlName = uploadedName.substring(0, uploadedName.length() - 3) + "xml";
            Logger.e("Uploaded " + xmlName);
            EcgDatabaseHelper dicomDbHelper = new EcgDatabaseHelper(this.activity.context);
            // Unlike code 101, there is no UpLoadMark = 0 condition here, so the mark is set to 1
            // whatever it was.
            dicomDbHelper.updateValues("ECG_DATA_TAB", new String[]{"UpLoadMark"}, new String[]{Integer.toString(1)}, new String[]{"FileName"}, new String[]{quoteLiteral(xmlName)});
            dicomDbHelper.closeDatabase();
            Logger.e("DicomUpload - 4");
            return;
        }
        if (what == 207) {
            Logger.e("DicomUpload - 5");
            Context context = this.activity.context;
            String resultMessage;
            // An EcgUploadThread.uploadIndex of exactly 1 selects the failure text; any other
            // value shows the no-file message.
            if (EcgUploadThread.uploadIndex == 1) {
                resultMessage = FtpUploadThread.uploadFailedMsg;
            } else {
                resultMessage = FtpUploadThread.noFileUploadedMessage;
            }
            AppUtils.showCenteredToast(context, resultMessage);
            this.activity.hideSelectBar();
            this.activity.applyFilter();
            Logger.e("DicomUpload - 6");
            return;
        }
        // Cases that break fall through to the single toast at the end; cases that return show no
        // toast here.
        Context toastContext;
        String toastMessage;
        switch (what) {
            case 0: {
                ContentValues values = new ContentValues();
                // ID, Name and Gender are written only when not null, so the row keeps its stored
                // values for them; the fields that follow are put even when null.
                if (DatabaseActivity.patientId != null) {
                    values.put("ID", DatabaseActivity.patientId);
                }
                if (DatabaseActivity.patientName != null) {
                    values.put("Name", DatabaseActivity.patientName);
                }
                if (DatabaseActivity.patientGender != null) {
                    values.put("Gender", DatabaseActivity.patientGender);
                }
                // Age, Height, Weight and blood pressure are stored as text through
                // String.valueOf.
                values.put("Age", String.valueOf(DatabaseActivity.patientAge));
                values.put("Urgent", Integer.valueOf(DatabaseActivity.urgent));
                values.put("Paid", Integer.valueOf(DatabaseActivity.paid));
                values.put("Birthday_Year", Integer.valueOf(DatabaseActivity.birthYear));
                values.put("Birthday_Month", Integer.valueOf(DatabaseActivity.birthMonth));
                values.put("Birthday_Day", Integer.valueOf(DatabaseActivity.birthDay));
                values.put("HospitalizationNumber", DatabaseActivity.hospitalizationNumber);
                values.put("OutpatientNumber", DatabaseActivity.outpatientNumber);
                values.put("CheckNumber", DatabaseActivity.checkNumber);
                values.put("BedNumber", DatabaseActivity.bedNumber);
                values.put("ExamNumber", DatabaseActivity.examNumber);
                values.put("ApplyDateTime", DatabaseActivity.applyDateTime);
                values.put("ApplyHospital", DatabaseActivity.applyHospital);
                values.put("ApplyBranch", DatabaseActivity.applyBranch);
                values.put("ApplyDepartment", DatabaseActivity.applyDepartment);
                values.put("ApplyDoctor", DatabaseActivity.applyDoctor);
                values.put("Height", String.valueOf(DatabaseActivity.height));
                values.put("Weight", String.valueOf(DatabaseActivity.weight));
                values.put("BloodPressure_Sys", String.valueOf(DatabaseActivity.bloodPressureSys));
                values.put("BloodPressure_Dia", String.valueOf(DatabaseActivity.bloodPressureDia));
                String[] itemKeys = {"Custom1Item", "Custom2Item", "Custom3Item",
                        "Custom4Item", "Custom5Item", "Custom6Item", "Custom7Item",
                        "Custom8Item"};
                String[] contentKeys = {"Custom1Content", "Custom2Content", "Custom3Content",
                        "Custom4Content", "Custom5Content", "Custom6Content",
                        "Custom7Content", "Custom8Content"};
                // The first customNumber slots come from the arrays and the rest are cleared, so
                // with customNumber 3 slots 1 to 3 are filled and 4 to 8 are blanked. customNumber
                // must be at most 8, and both arrays must hold that many entries.
                for (int i = 0; i < DatabaseActivity.customNumber; i++) {
                    values.put(itemKeys[i], DatabaseActivity.customItems[i]);
                    values.put(contentKeys[i], DatabaseActivity.customContents[i]);
                }
                // Clear the unused custom slots
                for (int i = DatabaseActivity.customNumber; i < 8; i++) {
                    values.put(itemKeys[i], "");
                    values.put(contentKeys[i], "");
                }
                values.put("CustomNumber", Integer.valueOf(DatabaseActivity.customNumber));
                values.put("CheckDoctor", ECG_DrawView.checkDoctor);
                values.put("AuditDoctor", ECG_DrawView.auditDoctor);
                values.put("UrlReportFileName", DatabaseActivity.urlReportFileName);
                // The cursor is moved to the selected row, and that row's _id picks the single
                // record to update.
                this.activity.cursor.moveToPosition(this.activity.selectedPosition);
                this.activity.dbHelper.update("ECG_DATA_TAB", values, " _id = ?",
                        new String[]{this.activity.cursor.getString(this.activity.cursor.getColumnIndex("_id"))});
                Logger.e("_id:  "
                        + this.activity.cursor.getString(this.activity.cursor.getColumnIndex("_id")));
                values.put("PatientInfoOnly", Integer.valueOf(1));
                // After the row is saved, the transfer for code 1 starts with saveMessage as its
                // prompt.
                this.activity.startTransfer(AppUtils.saveMessage, 1, -1);
                return;
            }
            case 1:
                toastContext = this.activity;
                toastMessage = DatabaseActivity.errorMessage;
                break;
            case 2:
                this.activity.startTransfer(DatabaseActivity.processingMessage, 2, -1);
                return;
            case 3: {
                // Each acknowledged file bumps uploadedCount, and the closing steps run only when
                // it equals uploadTotal exactly.
                this.activity.uploadedCount++;
                if (this.activity.uploadedCount == this.activity.uploadTotal) {
                    this.activity.uploadCompleted = true;
                    this.activity.dismissProgressDialog();
                    // Mark every uploaded file; the names are separated by '*'
                    StringTokenizer tokenizer = new StringTokenizer(this.activity.uploadFileNames, "*");
                    while (tokenizer.hasMoreTokens()) {
                        String fileName = tokenizer.nextToken();
                        this.activity.dbHelper.updateValues("ECG_DATA_TAB", new String[]{"UpLoadMark"},
                                new String[]{"1"}, new String[]{"FileName"},
                                new String[]{quoteLiteral(fileName)});
                    }
                    AppUtils.showCenteredToast(this.activity,
                            String.format(FtpUploadThread.uploadedCountFormat, Integer.valueOf(this.activity.uploadedCount)));
                    this.activity.applyFilter();
                }
                return;
            }
            case 4:
            case 5:
                // Codes 4 and 5 both clear uploadCompleted and show nothing.
                this.activity.uploadCompleted = false;
                return;
            case 6:
                // The selected record is loaded and the screen closes with result -1
                // (Activity.RESULT_OK), leaving openRecordPending set and dataLoaded cleared for
                // the receiving screen.
                this.activity.loadRecord(this.activity.selectedPosition, true);
                this.activity.setResult(-1);
                DatabaseActivity.dataLoaded = false;
                DatabaseActivity.openRecordPending = true;
                this.activity.finish();
                return;
            case 7:
                toastContext = this.activity;
                toastMessage = DatabaseActivity.invalidDataMessage;
                break;
            case 8:
                // With web access and EcgNet on and no login in progress, the not-logged-in toast
                // is shown and no record is loaded. In read-only mode the record is loaded but the
                // patient dialog is replaced by a toast.
                if (ECG_Main_Activity.isWebEnabled && ECG_Main_Activity.isEcgNet && !LoginManager.loginInProgress) {
                    toastContext = this.activity;
                    toastMessage = DatabaseActivity.notLoggedInMessage;
                    break;
                }
                this.activity.loadRecord(this.activity.selectedPosition, false);
                if (DatabaseActivity.readOnlyMode) {
                    toastContext = this.activity;
                    toastMessage = DatabaseActivity.readOnlyMessage;
                    break;
                }
                this.activity.showPatientDialog(R.layout.dialog_new_patient, R.id.patient_dialog, AppUtils.visitTypeLabel);
                return;
            case 11:
                this.activity.startTransfer(ECG_DrawView.reportGettingPrompt, 5, -1);
                return;
            case 12:
                this.activity.loadRecord(this.activity.selectedPosition, false);
                this.activity.hideSelectBar();
                this.activity.startTransfer(ECG_DrawView.reportDownloadingPrompt, 7, -1);
                return;
            case 13:
                toastContext = this.activity;
                toastMessage = ECG_DrawView.reportFailUrlPrompt;
                break;
            case 14:
                toastContext = this.activity;
                // The server's error code and message from netClient.response fill the format.
                toastMessage = String.format(ECG_DrawView.reportFailErrCodePrompt,
                        Integer.valueOf(this.activity.netClient.response.errCode),
                        this.activity.netClient.response.errMsg);
                break;
            case 15:
                toastContext = this.activity;
                toastMessage = ECG_DrawView.reportDownloadFailPrompt;
                break;
            case 16:
                toastContext = this.activity;
                toastMessage = ECG_DrawView.reportFailNetworkPrompt;
                break;
            case 17: {
                // Code 17 writes only the identity and request fields plus UrlReportFileName,
                // leaving urgency, measurements, custom items and doctors unchanged, and it starts
                // no transfer.
                ContentValues values = new ContentValues();
                if (DatabaseActivity.patientId != null) {
                    values.put("ID", DatabaseActivity.patientId);
                }
                if (DatabaseActivity.patientName != null) {
                    values.put("Name", DatabaseActivity.patientName);
                }
                if (DatabaseActivity.patientGender != null) {
                    values.put("Gender", DatabaseActivity.patientGender);
                }
                values.put("Age", String.valueOf(DatabaseActivity.patientAge));
                values.put("Birthday_Year", Integer.valueOf(DatabaseActivity.birthYear));
                values.put("Birthday_Month", Integer.valueOf(DatabaseActivity.birthMonth));
                values.put("Birthday_Day", Integer.valueOf(DatabaseActivity.birthDay));
                values.put("HospitalizationNumber", DatabaseActivity.hospitalizationNumber);
                values.put("OutpatientNumber", DatabaseActivity.outpatientNumber);
                values.put("CheckNumber", DatabaseActivity.checkNumber);
                values.put("BedNumber", DatabaseActivity.bedNumber);
                values.put("ExamNumber", DatabaseActivity.examNumber);
                values.put("ApplyDateTime", DatabaseActivity.applyDateTime);
                values.put("ApplyHospital", DatabaseActivity.applyHospital);
                values.put("ApplyBranch", DatabaseActivity.applyBranch);
                values.put("ApplyDepartment", DatabaseActivity.applyDepartment);
                values.put("ApplyDoctor", DatabaseActivity.applyDoctor);
                values.put("UrlReportFileName", DatabaseActivity.urlReportFileName);
                this.activity.cursor.moveToPosition(this.activity.selectedPosition);
                this.activity.dbHelper.update("ECG_DATA_TAB", values, " _id = ?",
                        new String[]{this.activity.cursor.getString(this.activity.cursor.getColumnIndex("_id"))});
                // If the edited record is the one ECG_DrawView has open, its report file name is
                // updated there too so the two stay in step.
                if (DatabaseActivity.selectedFileName.equals(ECG_DrawView.xmlFileName)) {
                    ECG_DrawView.urlReportFileName = DatabaseActivity.urlReportFileName;
                }
                return;
            }
            case 18:
                toastContext = this.activity;
                toastMessage = FtpDownloadThread.noReportMessage;
                break;
            case 19:
                this.activity.showReport(this.activity.selectedPosition);
                return;
            case 20:
                toastContext = this.activity;
                toastMessage = FtpDownloadThread.connectFailedMessage;
                break;
            case 21:
                toastContext = this.activity;
                toastMessage = DatabaseActivity.operationNotAllowedMessage;
                break;
            case 22:
                toastContext = this.activity;
                toastMessage = FtpUploadThread.noFileSelectedMessage;
                break;
            case 23:
                toastContext = this.activity;
                toastMessage = DatabaseActivity.noRecordMessage;
                break;
            case 24:
                // Codes 24 and 25 show their toast through activity.context instead of the
                // activity itself.
                toastContext = this.activity.context;
                toastMessage = String.format(FtpUploadThread.uploadedCountFormat, Integer.valueOf(FtpUploadThread.uploadedCount));
                break;
            case 25:
                toastContext = this.activity.context;
                toastMessage = String.format(FtpDownloadThread.downloadedCountFormat, Integer.valueOf(FtpDownloadThread.fileCount));
                break;
            case 26:
                toastContext = this.activity;
                toastMessage = FtpUploadThread.serverErrorMessage;
                break;
            default:
                return;
        }
        AppUtils.showCenteredToast(toastContext, toastMessage);
    }
}
