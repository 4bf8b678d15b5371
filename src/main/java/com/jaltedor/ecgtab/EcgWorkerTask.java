/*
 * Runs one background job for the ECG drawing view; the job is picked by the view's
 * pendingRequestType, which is read once when run starts. Jobs hand back their results by writing
 * fields on drawView or static fields of ECG_DrawView, ECG_Main_Activity and ECG_Analysis, or by
 * posting message codes through drawView.uiHandler. Some jobs are polling waits that sleep in 100
 * ms steps until a static flag flips or a time limit passes. Others export the current record into
 * the export or temp directory, upload it, or query network services, and some update ECG_DATA_TAB
 * rows keyed by the record's file name. The caller must set pendingRequestType and every static
 * field a case reads before the task runs.
 */
package com.jaltedor.ecgtab;

import common.util.log.Logger;
import com.jaltedor.dcmhl7.DcmHl7Client;
import com.jaltedor.ecgtab.activity.ReAnalysisActivity;

import java.io.File;

/**
 * A Runnable whose whole state is the view it serves. Each run performs the single job that the
 * view's request code selects at that moment.
 */
class EcgWorkerTask implements Runnable {
    /**
     * The view whose fields every case reads or writes, including its context, uiHandler and
     * display parameters.
     */
    final ECG_DrawView drawView;

    EcgWorkerTask(ECG_DrawView drawView) {
        this.drawView = drawView;
    }

    @Override
    public void run() {
        // Taken before dispatch so the waits in cases 0 and 2 measure elapsed time from the start
        // of this run.
        long startTime = System.currentTimeMillis();
        // Codes 17 to 21, and any other unlisted value, reach default and do nothing. Cases 1 and
        // 12 can break out of the switch, and that leads to exportFiles and cleanupTempFiles at
        // the end of run.
        switch (this.drawView.pendingRequestType) {
            case 0:
                // Polls every 100 ms for up to 10000 ms, which is roughly 100 passes, until
                // playSoundPending becomes true. The task returns the same way whether the flag
                // flipped or time ran out, so callers must check the flag themselves.
                while (!ECG_DrawView.playSoundPending && System.currentTimeMillis() - startTime <= 10000L) {
                    AppUtils.sleepMs(100);
                }
                return;
            case 1:
                Logger.e("waitWorker - case 1 = isFromReAnalysis: " + ReAnalysisActivity.saved);
                // The reanalysis path runs when a record was saved from reanalysis and the main
                // activity's save button is disabled. Any other state creates a new XML file
                // instead. The cast is reached only when saved is true, and then contextRef must
                // be an ECG_Main_Activity or the cast throws.
                if (ReAnalysisActivity.saved && !((ECG_Main_Activity) this.drawView.contextRef).saveButton.isEnabled()) {
                    // The path is dataDir and the file name joined with no separator added, so
                    // dataDir must already end with one.
                    File xmlFile = new File(AppUtils.AppPaths.dataDir + ECG_DrawView.xmlFileName);
                    if (xmlFile.exists()) {
                        // Rewrites the existing file in place, and only if it is present on disk.
                        this.drawView.modifyEmXmlFile(this.drawView.contextRef);
                    }
                    // Looks up the file name followed by "&" in savedFileNames. When it is found
                    // and launchMode is non-zero, the break leads on to export and cleanup at the
                    // end of run. Otherwise the task returns without them.
                    if (ECG_Main_Activity.launchMode != 0 && ECG_Main_Activity.savedFileNames.contains(ECG_DrawView.xmlFileName + "&")) {
                        Logger.e("RecentRecords contains the file_Name.");
                        break;
                    } else {
                        return;
                    }
                } else {
                    // Clears the reanalysis flag so the next case-1 run takes the create path
                    // unless a new save sets it again.
                    ReAnalysisActivity.saved = false;
                    // waveDirty takes createEmXmlFile's result, while isSampleDone is set to true
                    // whatever that result is.
                    this.drawView.waveDirty = this.drawView.createEmXmlFile(this.drawView.contextRef);
                    ECG_Analysis.isSampleDone = true;
                }
                return;
            case 2:
                // Waits up to 80000 ms, polling every 100 ms, until a session becomes active, the
                // Bluetooth connect fails, or analysis finishes. The first of these to happen ends
                // the wait, and so does running out of time.
                while (!DataAcquisition.sessionActive && !BluetoothOperation.connectFailed && !AnalysisFlags.analysisFinished && System.currentTimeMillis() - startTime <= 80000L) {
                    AppUtils.sleepMs(100);
                }
                return;
            case 3:
                // On a successful parse in launchMode 2, isFromFile is set; case 23 requires it
                // before restarting measurement. The header, drawn before the file was read,
                // then shows the file's patient.
                this.drawView.pendingDraw = this.drawView.parseEmXmlFile(this.drawView.contextRef, ECG_DrawView.xmlFileName, false);
                // pendingDraw keeps the parse result even when launchMode is not 2; the header is
                // redrawn only for launchMode 2.
                if (this.drawView.pendingDraw && ECG_Main_Activity.launchMode == 2) {
                    ECG_Main_Activity.isFromFile = true;
                    this.drawView.drawPatientInfo();
                }
                return;
            case 4: // 生成文件
                Logger.e("waitWorkder case 4");
                // Starts true, so with reportStartIndex 0 only the report step below can turn it
                // false.
                boolean exportOk = true;

                // For 12 leads, reportStartIndex 1 to 5 calls exportEmXml, exportScp, a DICOM
                // exporter, exportFdaXml or exportBkg. Any other non-zero value exports nothing
                // and leaves exportOk true. For other lead counts, every non-zero index calls
                // exportEmXml.
                if (ECG_DrawView.reportStartIndex != 0) {
                    if (ECG_DrawView.leadCount == 12) {
                        switch (ECG_DrawView.reportStartIndex) {
                            case 1:
                                // The last argument is true here, while the upload paths in case
                                // 10 pass false to the same exporter.
                                exportOk = EcgExporter.exportEmXml(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.exportDir, true);
                                break;
                            case 2:
                                exportOk = EcgExporter.exportScp(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.exportDir);
                                break;
                            case 3:
                                // A dicomFormat outside 0–3 exports nothing, and the record is
                                // then not marked as exported below.
                                switch (SettingsManager.ServerConfig.dicomFormat) {
                                    case 0:
                                        exportOk = EcgExporter.exportDicom12Lead(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.exportDir);
                                        break;
                                    case 1:
                                        exportOk = EcgExporter.exportDicomStandard(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.exportDir, AppUtils.AppPaths.tempDir);
                                        break;
                                    case 2:
                                        // The image-based exporters receive the view position as
                                        // previousIndex minus startOffset. The same expression
                                        // appears in every such call in this task, so changing how
                                        // the view tracks its position changes all of them at
                                        // once.
                                        exportOk = EcgExporter.exportDicomPdf(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.exportDir, AppUtils.AppPaths.tempDir,
                                                this.drawView.contextRef, SettingsManager.savedFirstLead, this.drawView.leadSourceType, this.drawView.sensitivity,
                                                this.drawView.samplesPerPixel, (this.drawView.previousIndex - ECG_DrawView.startOffset), SettingsManager.speed, SettingsManager.gain);
                                        break;
                                    case 3:
                                        exportOk = EcgExporter.exportDicomImage(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.exportDir, AppUtils.AppPaths.tempDir,
                                                this.drawView.contextRef, SettingsManager.savedFirstLead, this.drawView.leadSourceType, this.drawView.sensitivity,
                                                this.drawView.samplesPerPixel, (this.drawView.previousIndex - ECG_DrawView.startOffset), SettingsManager.speed, SettingsManager.gain);
                                        break;
                                    default:
                                        exportOk = false;
                                        break;
                                }
                                break;
                            case 4:
                                exportOk = EcgExporter.exportFdaXml(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.exportDir);
                                break;
                            case 5:
                                exportOk = EcgExporter.exportBkg(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.exportDir);
                                break;
                        }
                    } else {
                        exportOk = EcgExporter.exportEmXml(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.exportDir, true);
                    }
                }

                // reportEndIndex 1 calls exportReport and 2 calls exportJpeg. Each returns a
                // string that is stored in checkTimeOther, and an empty string counts as failure.
                // In trend mode the output goes to tempDir instead of exportDir, and exportReport
                // also receives the trendMode flag.
                if (ECG_DrawView.reportEndIndex != 0) {
                    switch (ECG_DrawView.reportEndIndex) {
                        case 1:
                            ECG_DrawView.checkTimeOther = EcgExporter.exportReport(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName,
                                    (ECG_DrawView.trendMode ? AppUtils.AppPaths.tempDir : AppUtils.AppPaths.exportDir),
                                    this.drawView.contextRef, ECG_DrawView.reportFilter, this.drawView.leadSourceType,
                                    this.drawView.sensitivity, this.drawView.samplesPerPixel,
                                    (this.drawView.previousIndex - ECG_DrawView.startOffset),
                                    SettingsManager.speed, SettingsManager.gain, ECG_DrawView.trendMode);
                            // The && keeps a failure from the data export above, so one bad step
                            // is enough to block the ExportMark update.
                            exportOk = exportOk && !ECG_DrawView.checkTimeOther.isEmpty();
                            break;
                        case 2:
                            ECG_DrawView.checkTimeOther = EcgExporter.exportJpeg(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName,
                                    (ECG_DrawView.trendMode ? AppUtils.AppPaths.tempDir : AppUtils.AppPaths.exportDir),
                                    this.drawView.contextRef, ECG_DrawView.reportFilter, this.drawView.leadSourceType,
                                    this.drawView.sensitivity, this.drawView.samplesPerPixel,
                                    (this.drawView.previousIndex - ECG_DrawView.startOffset),
                                    SettingsManager.speed, SettingsManager.gain);
                            exportOk = exportOk && !ECG_DrawView.checkTimeOther.isEmpty();
                            break;
                    }
                } else {
                    // With no report requested, the name is cleared so case 9 does not build its
                    // path from an earlier export. A non-zero index other than 1 or 2 leaves the
                    // old value in place.
                    ECG_DrawView.checkTimeOther = "";
                }
                // Scans the directory the outputs went to. It runs even when an export failed.
                AppUtils.scanMediaFile(ECG_DrawView.trendMode ? AppUtils.AppPaths.tempDir : AppUtils.AppPaths.exportDir, this.drawView.contextRef);

                // ExportMark is set when either index is non-zero and none of the exporters above
                // reported a failure.
                if ((ECG_DrawView.reportStartIndex != 0 || ECG_DrawView.reportEndIndex != 0) && exportOk) {
                    EcgDatabaseHelper helper = new EcgDatabaseHelper(this.drawView.contextRef);
                    // The arguments are the table, the columns to set, their values, the filter
                    // columns and the filter values. The file name is passed with its own single
                    // quotes, as in the other updateValues calls in this task.
                    helper.updateValues("ECG_DATA_TAB", new String[]{"ExportMark"}, new String[]{"1"}, new String[]{"FileName"}, new String[]{"'" + ECG_DrawView.xmlFileName + "'"});
                    helper.closeDatabase();
                }
                return;
            case 5:
                EcgDatabaseHelper databaseHelper = new EcgDatabaseHelper(this.drawView.contextRef);
                // Fills the result table only while the InitDataBase preference is false. The
                // preference reads as false when it is absent. The helper is closed on both paths.
                if (!AppUtils.prefs.getBoolean("InitDataBase", false)) {
                    databaseHelper.populateResultTable();
                }
                databaseHelper.closeDatabase();
                return;
            case 6:
                // Queries only with a non-empty patient ID. Otherwise patientReport keeps whatever
                // value it had.
                if (ECG_DrawView.patientIdText != null && !ECG_DrawView.patientIdText.isEmpty()) {
                    EcgWebService webService = new EcgWebService();
                    this.drawView.patientReport = webService.fetchPatientInfo(EcgWebService.version, ECG_DrawView.patientIdText, "", "");
                }
                return;
            case 7:
                // The mode is set before either analysis call so that the call runs under the
                // configured source mode.
                ECG_Analysis.SetECGMode(SettingsManager.sourceMode);
                int analysisState;
                // SDK 21 and above use the Ex variant. Both variants take the same arguments and
                // write into ECG_Analysis.result and domLine.
                if (AppUtils.getSdkVersion() >= 21) {
                    analysisState = ECG_Analysis.AnalysisEcgDataEx(ECG_Analysis.result, ECG_Analysis.DomData, ECG_Analysis.domLine, ECG_DrawView.displaySamples, ECG_DrawView.recordSeconds, AppUtils.parseSex(ECG_DrawView.patientGenderText), ECG_DrawView.patientAge, 0, ECG_DrawView.bufferLength, ECG_DrawView.sampleRate);
                } else {
                    analysisState = ECG_Analysis.AnalysisEcgData(ECG_Analysis.result, ECG_Analysis.DomData, ECG_Analysis.domLine, ECG_DrawView.displaySamples, ECG_DrawView.recordSeconds, AppUtils.parseSex(ECG_DrawView.patientGenderText), ECG_DrawView.patientAge, 0, ECG_DrawView.bufferLength, ECG_DrawView.sampleRate);
                }

                // A state of 0 counts as success, and result[15] then supplies lengthParam. Any
                // other state zeroes lengthParam and marks the analysis as failed.
                if (analysisState == 0) {
                    ECG_Analysis.lengthParam = (int) ECG_Analysis.result[15];
                    ECG_Analysis.isAnalysisSucess = true;
                } else {
                    ECG_Analysis.lengthParam = 0;
                    ECG_Analysis.isAnalysisSucess = false;
                }
                Logger.e("analysis state = " + ECG_Analysis.isAnalysisSucess + "after analysis");

                // Copies result[0] to result[14] into the analysis values, or zeros when analysis
                // failed, so no value from an earlier run survives a failure.
                for (int i = 0; i < 15; ++i) {
                    float value = ECG_Analysis.isAnalysisSucess ? ECG_Analysis.result[i] : 0.0F;
                    ECG_Analysis.setAnalysisResultValue(i, value);
                }

                if (ECG_Analysis.isAnalysisSucess) {
                    // With no P wave and a P width of zero, two domLine points are placed before
                    // domLine[2]. For example, domLine[2] = 400 gives domLine[1] = 370 and
                    // domLine[0] = 350, each narrowed to short.
                    if (ECG_Analysis.PExist == 0 && ECG_Analysis.PWidth == 0) {
                        ECG_Analysis.domLine[1] = (short) (ECG_Analysis.domLine[2] - 30);
                        ECG_Analysis.domLine[0] = (short) (ECG_Analysis.domLine[1] - 20);
                    }

                    // result[20] is truncated to an int code. queryResultNames is called with that
                    // code for the class text and with -1 for the result text.
                    ECG_Analysis.Code1 = (int) ECG_Analysis.result[20];
                    ECG_Analysis.analysis_Classfly = AppUtils.queryResultNames(this.drawView.contextRef, ECG_Analysis.Code1);
                    ECG_Analysis.analysis_Result = AppUtils.queryResultNames(this.drawView.contextRef, -1);
                    // Keeps the text after the first "&". With no "&", indexOf gives -1, the start
                    // becomes 0 and the whole string is kept.
                    ECG_Analysis.analysis_Result = ECG_Analysis.analysis_Result.substring(ECG_Analysis.analysis_Result.indexOf("&") + 1);
                    ECG_Analysis.getQRSamp(12);
                }
                return;
            case 8:
                // When neither isZkys nor isYbt is set, billApplyResult keeps its previous value.
                if (ECG_Main_Activity.isZkys) {
                    ECG_Main_Activity.billApplyResult = EcgWebService.applyBill(ECG_Main_Activity.exportSuffix, ECG_Main_Activity.ecgNetTitle);
                } else if (ECG_Main_Activity.isYbt) {
                    ECG_Main_Activity.billApplyResult = EcgWebService.fetchPatientRecord(ECG_Main_Activity.ecgNetTitle, ECG_Main_Activity.statusText);
                }
                return;
            case 9:
                // Relies on checkTimeOther as set by case 4. When it is empty, the path is just
                // exportDir.
                String reportPath = AppUtils.AppPaths.exportDir + ECG_DrawView.checkTimeOther;
                // reviewMode chooses between the review fields (patientId, applyDoctorName) and
                // the live-entry fields (patientIdText, applyDoctor). The "&" separators in the
                // analysis text become line breaks.
                ECG_Main_Activity.downloadResult = EcgWebService.downloadHeartInfo((this.drawView.reviewMode ? ECG_DrawView.patientId : ECG_DrawView.patientIdText), (ECG_Analysis.analysis_Classfly + ECG_Analysis.analysis_Result).replaceAll("&", "\n"), reportPath, (this.drawView.reviewMode ? ECG_DrawView.applyDoctorName : ECG_DrawView.applyDoctor));
                return;
            case 10:
                // emptyText collects result entries joined by FtpUploadThread.separator, and
                // resultIndex counts them. Both start empty for each run.
                this.drawView.emptyText = "";
                this.drawView.resultIndex = 0;
                if (ECG_Main_Activity.isEcgNet) {
                    // A non-empty urgent flag posts message 34 and skips the case check and upload
                    // entirely.
                    if (ECG_DrawView.urgentFlag != null && !ECG_DrawView.urgentFlag.isEmpty()) {
                        this.drawView.uiHandler.sendEmptyMessage(34);
                        return;
                    }
                    // Drops the last four characters of the file name, so "abc.xml" gives "abc". A
                    // name shorter than four characters throws StringIndexOutOfBoundsException.
                    String guid = ECG_DrawView.xmlFileName.substring(0, ECG_DrawView.xmlFileName.length() - 4);
                    // A status of 1 means the case already exists, a negative status means the
                    // query failed, and any other value continues to the upload.
                    int status = LoginManager.queryCaseStatus(this.drawView.reviewMode ? ECG_DrawView.checkDoctor : ECG_DrawView.auditDoctorText, guid);
                    if (status == 1) {
                        Logger.e("Guid(" + guid + ") case is existed. Update UploadMark to " + LoginManager.reportType);
                        EcgDatabaseHelper helper = new EcgDatabaseHelper(this.drawView.contextRef);
                        // The filter also requires UpLoadMark to be 0, so only rows not yet marked
                        // are set to reportType.
                        helper.updateValues("ECG_DATA_TAB", new String[]{"UpLoadMark"}, new String[]{Integer.toString(LoginManager.reportType)},
                                new String[]{"FileName", "UpLoadMark"}, new String[]{"'" + ECG_DrawView.xmlFileName + "'", "0"});
                        helper.closeDatabase();
                        this.drawView.uiHandler.sendEmptyMessage(33);
                        return;
                    }
                    if (status < 0) {
                        Logger.e("Guid(" + guid + ") case status query failed.");
                        this.drawView.uiHandler.sendEmptyMessage(24);
                        return;
                    }
                    Logger.e("Guid(" + guid + ") case is not existed.");
                    String age;
                    EcgDatabaseHelper helper;
                    // Remote patient lookup runs only when querying is enabled, an ID is present
                    // and the local name is empty. The review branch and the live branch do the
                    // same work on different sets of static fields.
                    if (SettingsManager.ServerConfig.ecgNetQueryEnable) {
                        if (this.drawView.reviewMode) {
                            if (ECG_DrawView.patientId != null && !ECG_DrawView.patientId.isEmpty()) {
                                if (ECG_DrawView.patientName == null || ECG_DrawView.patientName.isEmpty()) {
                                    NetPatientInfo nInfo = LoginManager.queryPatientInfo(ECG_DrawView.patientId, LoginManager.userHospital, "");
                                    if (nInfo != null && nInfo.m_sPatientId != null && !nInfo.m_sPatientId.isEmpty()) {
                                        // extractNumber pulls the digits out of the age text.
                                        // Integer.parseInt below throws NumberFormatException if
                                        // the result is not an integer.
                                        age = AppUtils.extractNumber(nInfo.m_sAge);
                                        helper = new EcgDatabaseHelper(this.drawView.contextRef);
                                        // The thirteen columns and thirteen values are matched by
                                        // position, so the two arrays must stay in the same order.
                                        helper.updateValues("ECG_DATA_TAB", new String[]{"ID", "Name", "Age", "Gender", "ApplyDepartment", "HospitalizationNumber", "OutpatientNumber", "CheckNumber", "ExamNumber", "BedNumber", "ApplyDateTime", "ApplyHospital", "ApplyBranch"},
                                                new String[]{nInfo.m_sPatientId, nInfo.m_sPatientName, age, nInfo.m_sSex, nInfo.m_sApplyDeptName, nInfo.m_sHospitalNo, nInfo.m_sOutPatientNo, nInfo.m_sCheckNumber, nInfo.m_sExamNo, nInfo.m_sBedNo, nInfo.m_sApplyDate, nInfo.m_sApplyHos, nInfo.m_sApplyBranch},
                                                new String[]{"FileName"}, new String[]{"'" + ECG_DrawView.xmlFileName + "'"});
                                        helper.closeDatabase();
                                        // Writes the fetched details into the record file. Birth
                                        // date, doctor, body measures and custom items come from
                                        // the review-side statics.
                                        EcgExporter.savePatientInfo(AppUtils.AppPaths.dataDir + ECG_DrawView.xmlFileName, nInfo.m_sPatientId, nInfo.m_sPatientName, nInfo.m_sSex, Integer.parseInt(age), ECG_DrawView.birthYearValue, ECG_DrawView.birthMonthValue, ECG_DrawView.birthDayValue, nInfo.m_sApplyDeptName, nInfo.m_sHospitalNo, nInfo.m_sOutPatientNo, nInfo.m_sCheckNumber, nInfo.m_sBedNo, nInfo.m_sExamNo, nInfo.m_sApplyHos, nInfo.m_sApplyBranch, nInfo.m_sApplyDate, ECG_DrawView.applyDoctorName, ECG_DrawView.patientHeightCm, ECG_DrawView.patientWeightKg, ECG_DrawView.systolicValue, ECG_DrawView.diastolicValue, ECG_DrawView.customItemNames, ECG_DrawView.customItemContents, ECG_DrawView.reportLineCount);
                                        // Copies the fetched values into the review-side statics
                                        // before the header is redrawn, so the header shows the
                                        // fetched patient.
                                        ECG_DrawView.patientName = nInfo.m_sPatientName;
                                        ECG_DrawView.patientId = nInfo.m_sPatientId;
                                        ECG_DrawView.patientSexText = nInfo.m_sSex;
                                        ECG_DrawView.patientAgeValue = Integer.parseInt(age);
                                        ECG_DrawView.checkNumber = nInfo.m_sCheckNumber;
                                        ECG_DrawView.outpatientNumber = nInfo.m_sOutPatientNo;
                                        ECG_DrawView.hospitalizationNumber = nInfo.m_sHospitalNo;
                                        ECG_DrawView.examNumberOther = nInfo.m_sExamNo;
                                        ECG_DrawView.bedNumberOther = nInfo.m_sBedNo;
                                        ECG_DrawView.applyDepartmentName = nInfo.m_sApplyDeptName;
                                        ECG_DrawView.applyDateText = nInfo.m_sApplyDate;
                                        ECG_DrawView.applyHospitalName = nInfo.m_sApplyHos;
                                        ECG_DrawView.applyBranchName = nInfo.m_sApplyBranch;
                                        this.drawView.drawPatientInfo();
                                    }
                                }
                            }
                        } else if (ECG_DrawView.patientIdText != null && !ECG_DrawView.patientIdText.isEmpty()) {
                            if (ECG_DrawView.patientNameText == null || ECG_DrawView.patientNameText.isEmpty()) {
                                // Mirrors the review branch but is keyed by the live patient ID.
                                NetPatientInfo nInfo2 = LoginManager.queryPatientInfo(ECG_DrawView.patientIdText, LoginManager.userHospital, "");
                                if (nInfo2 != null && nInfo2.m_sPatientId != null && !nInfo2.m_sPatientId.isEmpty()) {
                                    age = AppUtils.extractNumber(nInfo2.m_sAge);
                                    helper = new EcgDatabaseHelper(this.drawView.contextRef);
                                    helper.updateValues("ECG_DATA_TAB", new String[]{"ID", "Name", "Age", "Gender", "ApplyDepartment", "HospitalizationNumber", "OutpatientNumber", "CheckNumber", "ExamNumber", "BedNumber", "ApplyDateTime", "ApplyHospital", "ApplyBranch"},
                                            new String[]{nInfo2.m_sPatientId, nInfo2.m_sPatientName, age, nInfo2.m_sSex, nInfo2.m_sApplyDeptName, nInfo2.m_sHospitalNo, nInfo2.m_sOutPatientNo, nInfo2.m_sCheckNumber, nInfo2.m_sExamNo, nInfo2.m_sBedNo, nInfo2.m_sApplyDate, nInfo2.m_sApplyHos, nInfo2.m_sApplyBranch},
                                            new String[]{"FileName"}, new String[]{"'" + ECG_DrawView.xmlFileName + "'"});
                                    helper.closeDatabase();
                                    // Takes custom item names and their count from LoginManager
                                    // rather than from the view's own custom fields.
                                    EcgExporter.savePatientInfo(AppUtils.AppPaths.dataDir + ECG_DrawView.xmlFileName, nInfo2.m_sPatientId, nInfo2.m_sPatientName, nInfo2.m_sSex, Integer.parseInt(age), ECG_DrawView.birthYear, ECG_DrawView.birthMonth, ECG_DrawView.birthDay, nInfo2.m_sApplyDeptName, nInfo2.m_sHospitalNo, nInfo2.m_sOutPatientNo, nInfo2.m_sCheckNumber, nInfo2.m_sBedNo, nInfo2.m_sExamNo, nInfo2.m_sApplyHos, nInfo2.m_sApplyBranch, nInfo2.m_sApplyDate, ECG_DrawView.applyDoctor, ECG_DrawView.patientHeight, ECG_DrawView.patientWeight, ECG_DrawView.systolicPressure, ECG_DrawView.diastolicPressure, LoginManager.customNames, ECG_DrawView.customAnswers, LoginManager.customNameCount);
                                    // Updates the live-entry statics, which are also what case 7
                                    // reads for gender and age.
                                    ECG_DrawView.patientNameText = nInfo2.m_sPatientName;
                                    ECG_DrawView.patientIdText = nInfo2.m_sPatientId;
                                    ECG_DrawView.patientGenderText = nInfo2.m_sSex;
                                    ECG_DrawView.patientAge = Integer.parseInt(age);
                                    ECG_DrawView.checkNumberText = nInfo2.m_sCheckNumber;
                                    ECG_DrawView.outpatientNumberText = nInfo2.m_sOutPatientNo;
                                    ECG_DrawView.hospitalizationNumberText = nInfo2.m_sHospitalNo;
                                    ECG_DrawView.examNumber = nInfo2.m_sExamNo;
                                    ECG_DrawView.bedNumber = nInfo2.m_sBedNo;
                                    ECG_DrawView.applyDepartment = nInfo2.m_sApplyDeptName;
                                    ECG_DrawView.applyDateTime = nInfo2.m_sApplyDate;
                                    ECG_DrawView.applyHospital = nInfo2.m_sApplyHos;
                                    ECG_DrawView.applyBranch = nInfo2.m_sApplyBranch;
                                    this.drawView.drawPatientInfo();
                                }
                            }
                        }
                    }
                }
                // uploadMethod 0 can collect several entries (data file plus image), uploadMethod
                // 1 collects one DICOM file, and any other value returns without adding anything.
                switch (SettingsManager.ServerConfig.uploadMethod) {
                    case 0:
                        // Cleared again just before entries are appended; the patient lookup above
                        // does not touch these fields.
                        this.drawView.emptyText = "";
                        this.drawView.resultIndex = 0;
                        // 12-lead records use uploadDatFormat 1 to 5. Other lead counts upload
                        // EM-XML whenever the format is non-zero.
                        if (ECG_DrawView.leadCount == 12) {
                            switch (SettingsManager.ServerConfig.uploadDatFormat) {
                                case 1:
                                    Logger.e("Auto upload EM-XML");
                                    // Exports into tempDir. The string from uploadEmXml is put in
                                    // front of the file name in the same entry.
                                    if (EcgExporter.exportEmXml(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.tempDir, false)) {
                                        String xmlResult = LoginManager.uploadEmXml(AppUtils.AppPaths.tempDir + ECG_DrawView.xmlFileName, ECG_DrawView.checkDoctor,
                                                ECG_DrawView.hospitalName, ECG_DrawView.checkBranch, ECG_DrawView.checkDepartment, LoginManager.diagnosticLevel, LoginManager.hasUpperLead, LoginManager.isLocalMode);
                                        this.drawView.emptyText = this.drawView.emptyText + xmlResult + ECG_DrawView.xmlFileName + FtpUploadThread.separator;
                                        ++this.drawView.resultIndex;
                                    }
                                    break;
                                case 2:
                                    Logger.e("Auto upload SCP");
                                    if (EcgExporter.exportScp(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.tempDir)) {
                                        // The 4-character extension is swapped for ".scp", so
                                        // "abc.xml" gives the entry "abc.scp".
                                        this.drawView.emptyText = this.drawView.emptyText + ECG_DrawView.xmlFileName.substring(0, ECG_DrawView.xmlFileName.length() - 4) + ".scp" + FtpUploadThread.separator;
                                        ++this.drawView.resultIndex;
                                    }
                                    break;
                                case 3:
                                    boolean dicomExported = false;
                                    switch (SettingsManager.ServerConfig.dicomFormat) {
                                        case 0:
                                            Logger.e("Auto upload DICOM-12L");
                                            dicomExported = EcgExporter.exportDicom12Lead(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.tempDir);
                                            break;
                                        case 1:
                                            Logger.e("Auto upload DICOM-STD");
                                            dicomExported = EcgExporter.exportDicomStandard(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.tempDir, AppUtils.AppPaths.tempDir);
                                            break;
                                        case 2:
                                            Logger.e("Auto upload DICOM-PDF");
                                            dicomExported = EcgExporter.exportDicomPdf(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.tempDir, AppUtils.AppPaths.tempDir,
                                                    this.drawView.contextRef, SettingsManager.savedFirstLead, this.drawView.leadSourceType, this.drawView.sensitivity,
                                                    this.drawView.samplesPerPixel, (this.drawView.previousIndex - ECG_DrawView.startOffset), SettingsManager.speed, SettingsManager.gain);
                                            break;
                                        case 3:
                                            Logger.e("Auto upload DICOM-IMAGE");
                                            dicomExported = EcgExporter.exportDicomImage(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.tempDir, AppUtils.AppPaths.tempDir,
                                                    this.drawView.contextRef, SettingsManager.savedFirstLead, this.drawView.leadSourceType, this.drawView.sensitivity,
                                                    this.drawView.samplesPerPixel, (this.drawView.previousIndex - ECG_DrawView.startOffset), SettingsManager.speed, SettingsManager.gain);
                                            break;
                                    }
                                    // A dicomFormat outside 0 to 3 leaves dicomExported false, and
                                    // no entry is added.
                                    if (dicomExported) {
                                        this.drawView.emptyText = this.drawView.emptyText + ECG_DrawView.xmlFileName.substring(0, ECG_DrawView.xmlFileName.length() - 4) + ".dcm" + FtpUploadThread.separator;
                                        ++this.drawView.resultIndex;
                                    }
                                    break;
                                case 4:
                                    Logger.e("Auto upload FDA-XML");
                                    if (EcgExporter.exportFdaXml(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.tempDir)) {
                                        this.drawView.emptyText = this.drawView.emptyText + ECG_DrawView.xmlFileName + FtpUploadThread.separator;
                                        ++this.drawView.resultIndex;
                                    }
                                    break;
                                case 5:
                                    Logger.e("Auto upload BKG");
                                    if (EcgExporter.exportBkg(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.tempDir)) {
                                        // One successful BKG export adds two entries, ".pm" and
                                        // ".bkg", so resultIndex rises by 2.
                                        this.drawView.emptyText = this.drawView.emptyText + ECG_DrawView.xmlFileName.substring(0, ECG_DrawView.xmlFileName.length() - 4) + ".pm" + FtpUploadThread.separator;
                                        ++this.drawView.resultIndex;
                                        this.drawView.emptyText = this.drawView.emptyText + ECG_DrawView.xmlFileName.substring(0, ECG_DrawView.xmlFileName.length() - 4) + ".bkg" + FtpUploadThread.separator;
                                        ++this.drawView.resultIndex;
                                    }
                                    break;
                            }
                        } else if (SettingsManager.ServerConfig.uploadDatFormat != 0) {
                            Logger.e("Auto upload EM-XML (6L)");
                            if (EcgExporter.exportEmXml(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.tempDir, false)) {
                                String xmlResult = LoginManager.uploadEmXml(AppUtils.AppPaths.tempDir + ECG_DrawView.xmlFileName, ECG_DrawView.checkDoctor,
                                        ECG_DrawView.hospitalName, ECG_DrawView.checkBranch, ECG_DrawView.checkDepartment,
                                        LoginManager.diagnosticLevel, LoginManager.hasUpperLead, LoginManager.isLocalMode);
                                this.drawView.emptyText = this.drawView.emptyText + xmlResult + ECG_DrawView.xmlFileName + FtpUploadThread.separator;
                                ++this.drawView.resultIndex;
                            }
                        }
                        // Image format 1 appends a PDF path and 2 appends a JPEG path. That entry
                        // is counted by the increment after the outer switch. An empty path or any
                        // other format returns early, which keeps the data entries above but skips
                        // that increment.
                        int saveType = SettingsManager.ServerConfig.uploadImgFormat;
                        switch (saveType) {
                            case 1:
                                Logger.e("Auto upload PDF");
                                String ecglocalpath = EcgExporter.exportPdf(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName,
                                        AppUtils.AppPaths.tempDir, this.drawView.contextRef, SettingsManager.savedFirstLead, this.drawView.leadSourceType, this.drawView.sensitivity,
                                        this.drawView.samplesPerPixel, (this.drawView.previousIndex - ECG_DrawView.startOffset),
                                        SettingsManager.speed, SettingsManager.gain);
                                if (ecglocalpath.isEmpty()) {
                                    return;
                                }
                                this.drawView.emptyText = this.drawView.emptyText + ecglocalpath + FtpUploadThread.separator;
                                break;
                            case 2:
                                Logger.e("Auto upload JPEG");
                                String ecglocalpath2 = EcgExporter.exportJpeg(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName,
                                        AppUtils.AppPaths.tempDir, this.drawView.contextRef, SettingsManager.savedFirstLead, this.drawView.leadSourceType, this.drawView.sensitivity,
                                        this.drawView.samplesPerPixel, (this.drawView.previousIndex - ECG_DrawView.startOffset),
                                        SettingsManager.speed, SettingsManager.gain);
                                if (ecglocalpath2.isEmpty()) {
                                    return;
                                }
                                this.drawView.emptyText = this.drawView.emptyText + ecglocalpath2 + FtpUploadThread.separator;
                                break;
                            default:
                                return;
                        }
                        break;
                    case 1:
                        this.drawView.emptyText = "";
                        this.drawView.resultIndex = 0;
                        // The DICOM-only method applies to 12-lead records; with other lead counts
                        // emptyText stays empty and resultIndex stays 0.
                        if (ECG_DrawView.leadCount != 12) {
                            return;
                        }
                        boolean dicomUploaded = false;
                        switch (SettingsManager.ServerConfig.dicomFormat) {
                            case 0:
                                Logger.e("Auto DICOM upload DICOM-12L");
                                dicomUploaded = EcgExporter.exportDicom12Lead(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.tempDir);
                                break;
                            case 1:
                                Logger.e("Auto DICOM upload DICOM-STD");
                                dicomUploaded = EcgExporter.exportDicomStandard(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.tempDir, AppUtils.AppPaths.tempDir);
                                break;
                            case 2:
                                Logger.e("Auto DICOM upload DICOM-PDF");
                                dicomUploaded = EcgExporter.exportDicomPdf(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.tempDir, AppUtils.AppPaths.tempDir,
                                        this.drawView.contextRef, SettingsManager.savedFirstLead, this.drawView.leadSourceType, this.drawView.sensitivity,
                                        this.drawView.samplesPerPixel, (this.drawView.previousIndex - ECG_DrawView.startOffset), SettingsManager.speed, SettingsManager.gain);
                                break;
                            case 3:
                                Logger.e("Auto DICOM upload DICOM-IMAGE");
                                dicomUploaded = EcgExporter.exportDicomImage(AppUtils.AppPaths.dataDir, ECG_DrawView.xmlFileName, AppUtils.AppPaths.tempDir, AppUtils.AppPaths.tempDir,
                                        this.drawView.contextRef, SettingsManager.savedFirstLead, this.drawView.leadSourceType, this.drawView.sensitivity,
                                        this.drawView.samplesPerPixel, (this.drawView.previousIndex - ECG_DrawView.startOffset), SettingsManager.speed, SettingsManager.gain);
                                break;
                        }
                        // On failure the task returns with emptyText empty and resultIndex 0.
                        if (!dicomUploaded) {
                            return;
                        }
                        this.drawView.emptyText = this.drawView.emptyText + ECG_DrawView.xmlFileName.substring(0, ECG_DrawView.xmlFileName.length() - 4) + ".dcm" + FtpUploadThread.separator;
                        break;
                    default:
                        return;
                }
                // A single increment counts the image entry from uploadMethod 0 or the DICOM entry
                // from uploadMethod 1.
                ++this.drawView.resultIndex;
                return;
            case 11:
                // A plain 2000 ms delay with no other effect.
                AppUtils.sleepMs(2000);
                return;
            case 12:
                break;
            case 13: // HL7 查询
                // The port setting is parsed here, and a non-numeric value throws
                // NumberFormatException.
                ECG_DrawView.hl7Result = DcmHl7Client.Hl7v2QueryById(SettingsManager.ServerConfig.hl7Address, Integer.parseInt(SettingsManager.ServerConfig.hl7Port), ECG_DrawView.patientIdInputValue);
                return;
            case 14:
                // Removes the dashes from the check date and the colons from the check time, then
                // joins them, so a time of "12:30:05" becomes "123005".
                this.drawView.surfaceHolderCallbackA = AppUtils.getReport(ECG_DrawView.checkNumber, SettingsManager.machineNum, ECG_DrawView.checkDate.replaceAll("-", "") + ECG_DrawView.checkTime.replaceAll(":", ""));
                return;
            case 15:
                // Reads the response stored by case 14, so case 14 must have run and produced a
                // response first.
                this.drawView.surfaceHolderCallbackB = AppUtils.downloadFile(this.drawView.surfaceHolderCallbackA.response.pdf);
                return;
            case 16:
                ECG_DrawView.netPatientInfo = LoginManager.queryPatientInfo(ECG_DrawView.patientIdValue, LoginManager.userHospital, ECG_DrawView.checkNoValue);
                return;
            case 22:
                // Cleared at the start and set true only after a successful config-based login.
                this.drawView.disconnectingFlag = false;
                NetConfigerInfo config = LoginManager.fetchNetConfig();
                if (config != null) {
                    // User status 0 posts message 23, and 2 posts message 22. Statuses 1 and 3 log
                    // in with the fetched config and post 21. Any other status falls back to
                    // checking the local account.
                    switch (config.m_nUserStatus) {
                        case 0:
                            this.drawView.uiHandler.sendEmptyMessage(23);
                            return;
                        case 1:
                        case 3:
                            AppUtils.dismissDialog();
                            LoginManager.loginWithConfig(config, this.drawView.contextRef);
                            this.drawView.drawNetStatus();
                            this.drawView.uiHandler.sendEmptyMessage(21);
                            this.drawView.disconnectingFlag = true;
                            return;
                        case 2:
                            this.drawView.uiHandler.sendEmptyMessage(22);
                            return;
                        default:
                            int accountState = LoginManager.checkLocalAccount(this.drawView.contextRef);
                            // A positive account state logs in locally and posts message 25.
                            if (accountState > 0) {
                                AppUtils.dismissDialog();
                                LoginManager.login(this.drawView.contextRef);
                                this.drawView.drawNetStatus();
                                this.drawView.uiHandler.sendEmptyMessage(25);
                                return;
                            }

                            // States -1, -2, -3 and -4 post messages 27, 28, 29 and 30. A state of
                            // 0, or one below -4, falls through to message 20.
                            switch (accountState) {
                                case -3:
                                    this.drawView.uiHandler.sendEmptyMessage(29);
                                    return;
                                case -4:
                                    this.drawView.uiHandler.sendEmptyMessage(30);
                                    return;
                                case -2:
                                    this.drawView.uiHandler.sendEmptyMessage(28);
                                    return;
                                case -1:
                                    this.drawView.uiHandler.sendEmptyMessage(27);
                                    return;
                                default:
                                    break;
                            }
                            break;
                    }
                }
                // Reached when the config fetch returns null, or when the local account check
                // gives no specific state.
                this.drawView.uiHandler.sendEmptyMessage(20);
                return;
            case 23:
                // In launchMode 2, export and cleanup run only after case 3 has set isFromFile. In
                // any other launch mode the task logs out and does nothing else.
                if (ECG_Main_Activity.launchMode == 2) {
                    if (!ECG_Main_Activity.isFromFile) {
                        return;
                    }
                } else {
                    LoginManager.logout();
                    return;
                }
                this.drawView.exportFiles();
                this.drawView.cleanupTempFiles();
                return;
            default:
                return;
        }
        // Reached through break from case 1, when the file is listed in savedFileNames, and from
        // case 12. Export runs before cleanup of the temporary files.
        this.drawView.exportFiles();
        this.drawView.cleanupTempFiles();
    }
}
