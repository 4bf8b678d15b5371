/*
 * Loads a standard-format ECG recording into a GenerateData record plus two sample buffers, and
 * from there writes it back, edits its patient, hospital or result sections in place, or converts
 * it to other outputs: several XML variants, SCP, DICOM (waveform, embedded image or embedded
 * PDF), PDF and JPEG. The static export methods each build a throwaway instance with buffers of
 * ECG_DrawView.bufferLength * 12 and 24000 samples, mark the target store type -1, and load the
 * file through loadStandardFile. They then fold the caller's channel mode, apply options through
 * setExportOptions and place the start offset in sourceStore before any drawing. Rendering goes
 * through ReportRenderer; every file-format conversion goes through ECG_StandardFormat. Most entry
 * points first call createDataDirectories, and the DICOM image and PDF exports stage temporary
 * files in dcmOutputDir that they delete once the final conversion has run.
 */
package com.jaltedor.ecgtab;

import android.content.Context;

import common.util.log.Logger;

import java.io.File;

/**
 * Each instance holds one loaded recording. The two constructors set up different parts of the
 * state: the no-arg one creates only reportFields, and the two-arg one creates only the store
 * descriptors and sample buffers.
 */
public class EcgExporter {
    /**
     * Replaced on every load. A failed parse leaves it null, and the save, update and render
     * methods all dereference it.
     */
    public GenerateData ecgData;
    /**
     * Set from channelMode <= 7 before folding. It selects the page that is taller than wide in
     * getPageWidth and getPageHeight, and turns on the info panel when drawing.
     */
    private boolean highResolution;
    /**
     * Layout index after folding: 0 for any recording that is not 12-lead, otherwise the requested
     * mode with 8 subtracted when it was above 7.
     */
    private int channelMode;
    private int leadSpacing;
    private int sampleOffset;
    private int lowCutoff;
    private int highCutoff;
    /**
     * Fixed at four entries. setExportOptions copies exactly this many values from the caller's
     * array.
     */
    private int[] leadOrder = new int[4];
    /**
     * Primary waveform buffer, filled by the parser together with sourceStore. The draw calls read
     * it with a per-lead stride of sourceStore.m_nSize divided by the lead count.
     */
    public short[] samples;
    /**
     * Secondary buffer, filled by the parser together with targetStore. exportOldXml reads it lead
     * after lead, m_nDomDataLength values per lead.
     */
    public short[] secondarySamples;
    int secondaryLength;
    public ReportFields reportFields;
    public DataStoreInfo sourceStore;
    public DataStoreInfo targetStore;

    /**
     * Display strings for a report header, filled only by loadPartJaltedorXml from the parsed
     * patient and hospital sections.
     */
    public class ReportFields {
        public String patientName;
        public String sex;
        public String age;
        public String examNumber;
        public String checkDate;
        public String checkTime;
        public String bedNumber;
        public String hospitalizationNumber;
        public String outpatientNumber;
        public String checkNumber;
        public String applyHospital;
        public String applyBranch;
        public String applyDepartment;
        public String applyDate;
        public String applyDoctor;
        public String checkDoctor;
        public String auditDoctor;
        /**
         * Eight slots each, matching the eight user-defined entries that savePatientInfo writes.
         */
        public String[] extraLabels = {"", "", "", "", "", "", "", ""};
        public String[] extraValues = {"", "", "", "", "", "", "", ""};
    }

    /**
     * Builds a placeholder lead with the same text layout as formatSamples: each value followed by
     * one space. For example, 3 gives "0 0 0 " and 0 gives an empty string. The capacity hint
     * reserves four characters per sample.
     */
    public static String zeroSamples(int sampleCount) {
        StringBuilder result = new StringBuilder(sampleCount * 4);
        for (int i = 0; i < sampleCount; i++) {
            result.append(0).append(" ");
        }
        return result.toString();
    }

    // Reads one lead's samples either from a contiguous block of sampleCount values per lead
    // or from a ring buffer holding totalSamplesPerChannel values per lead.
    public static String formatSamples(int channelIndex, int sampleCount, short[] data, int startIndex, boolean isTransposed, int totalSamplesPerChannel) {
        // The index is channel base plus startIndex + i. In transposed mode the base is
        // channelIndex * sampleCount and no wrap is applied. In ring mode the base is channelIndex
        // * totalSamplesPerChannel, and an index past the end is pulled back once, so startIndex +
        // sampleCount must not exceed twice the ring size. Example: ring 1000, channel 2, start
        // 900, i = 150 gives 1050, which wraps to 50, so the value is read at 2050.
        StringBuilder result = new StringBuilder(sampleCount * 4);
        for (int i = 0; i < sampleCount; i++) {
            int sampleIndex = startIndex + i;
            int channelBase;
            if (isTransposed) {
                channelBase = channelIndex * sampleCount;
            } else {
                // Only a single subtraction, so this wraps at most one lap around the ring.
                if (sampleIndex >= totalSamplesPerChannel) {
                    sampleIndex -= totalSamplesPerChannel;
                }
                channelBase = channelIndex * totalSamplesPerChannel;
            }
            result.append(data[sampleIndex + channelBase]).append(" ");
        }
        return result.toString();
    }

    /**
     * Leaves the stores and buffers null, so this form only supports the loadPartJaltedorXml path,
     * which fills ecgData and reportFields without touching the buffers.
     */
    public EcgExporter() {
        this.reportFields = new ReportFields();
    }

    /**
     * Both store descriptors start at offset 0, with sizes equal to their buffer lengths and store
     * type 1. The static exports then set the target type to -1 before loading.
     */
    public EcgExporter(int primaryLength, int secondaryLength) {
        this.sourceStore = new DataStoreInfo();
        this.targetStore = new DataStoreInfo();
        this.sourceStore.m_nBegin = 0;
        this.sourceStore.m_nSize = primaryLength;
        this.sourceStore.m_nStoreType = 1;
        this.targetStore.m_nBegin = 0;
        this.targetStore.m_nSize = secondaryLength;
        this.targetStore.m_nStoreType = 1;
        this.samples = new short[primaryLength];
        this.secondarySamples = new short[secondaryLength];
        this.secondaryLength = secondaryLength;
    }

    /**
     * Hands both store descriptors and both buffers to the parser so it can fill them in place.
     * The final flag is true only when ECG_Main_Activity.launchMode is 2. A null parse result is
     * stored as well, so a failed load also clears the previous recording.
     */
    public boolean loadStandardFile(int mode, String filePath) {
        createDataDirectories();//创建相关目录
        this.ecgData = ECG_StandardFormat.ParseStandardFile(mode, filePath, this.sourceStore, this.samples, this.targetStore, this.secondarySamples, ECG_Main_Activity.launchMode == 2);
        return this.ecgData != null;
    }

    /**
     * Writes the current ecgData and both buffers back out in the given format, so a successful
     * loadStandardFile must come first.
     */
    public boolean saveStandardFile(int format, String outputPath) {
        createDataDirectories();
        return ECG_StandardFormat.CreateStandardFile(format, outputPath, this.ecgData, this.sourceStore, this.samples, this.targetStore, this.secondarySamples, true);
    }

    /**
     * Rewrites the result, parameter, waveform and hospital sections of the file at filePath from
     * the loaded record. The result count passed on is the full length of m_Result, including any
     * null entries.
     */
    public boolean updateAnalysisResult(String filePath) {
        createDataDirectories();
        return ECG_StandardFormat.ModifyAnalysisResult(filePath, this.ecgData.m_Result, this.ecgData.m_Result.length, this.ecgData.m_Param, this.ecgData.m_Waveform, true, this.ecgData.m_Hospital);
    }

    /**
     * Parses the file without touching the sample buffers, then copies patient and hospital
     * details into reportFields. This needs the no-arg constructor, because that is where
     * reportFields is created. A null parse returns false and leaves reportFields unchanged.
     */
    public boolean loadPartJaltedorXml(String filePath) {
        createDataDirectories();
        this.ecgData = ECG_StandardFormat.ParsePartJaltedorXML(filePath);
        if (this.ecgData == null) {
            return false;
        }
        this.reportFields.patientName = this.ecgData.m_Patient.m_sFName;
        this.reportFields.sex = AppUtils.getSexLabel(this.ecgData.m_Patient.m_nSex);
        this.reportFields.age = String.valueOf(this.ecgData.m_Patient.m_Age.nNumber);
        this.reportFields.hospitalizationNumber = this.ecgData.m_Patient.m_sHospitalizationNumber;
        this.reportFields.outpatientNumber = this.ecgData.m_Patient.m_sOutpatientNumber;
        this.reportFields.checkNumber = this.ecgData.m_Patient.m_sCheckNumber;
        this.reportFields.bedNumber = this.ecgData.m_Patient.m_sBedNumber;
        this.reportFields.examNumber = this.ecgData.m_Patient.m_sExamNumber;
        this.reportFields.applyHospital = this.ecgData.m_Patient.m_sApplyHospital;
        this.reportFields.applyBranch = this.ecgData.m_Patient.m_sApplyBranch;
        this.reportFields.applyDate = AppUtils.formatDateTime(this.ecgData.m_Patient.m_ApplyDate, false);
        this.reportFields.applyDepartment = this.ecgData.m_Patient.m_sApplyDepartment;
        this.reportFields.applyDoctor = this.ecgData.m_Patient.m_sApplyDoctor;
        this.reportFields.checkDate = AppUtils.formatDateObj(this.ecgData.m_Hospital.m_CheckDate.m_Date, false);
        this.reportFields.checkTime = AppUtils.formatTimeObj(this.ecgData.m_Hospital.m_CheckDate.m_Time, false);
        this.reportFields.checkDoctor = this.ecgData.m_Hospital.m_sCheckDoctor;
        // The audit doctor falls back in order: the audit doctor, then the diagnosing doctor, then
        // the judging doctor, and the first name that is neither null nor empty wins. If all three
        // are blank, auditDoctor keeps its previous value, which is null on a fresh instance.
        if (this.ecgData.m_Hospital.m_sAuditDoctor != null && !this.ecgData.m_Hospital.m_sAuditDoctor.isEmpty()) {
            this.reportFields.auditDoctor = this.ecgData.m_Hospital.m_sAuditDoctor;
        } else {
            if (this.ecgData.m_Hospital.m_sDiagnoseDoctor != null && !this.ecgData.m_Hospital.m_sDiagnoseDoctor.isEmpty()) {
                this.reportFields.auditDoctor = this.ecgData.m_Hospital.m_sDiagnoseDoctor;
            } else {
                // Every branch of the fallback returns true. Only a failed parse returns false.
                if (this.ecgData.m_Hospital.m_sJudgeDoctor == null || this.ecgData.m_Hospital.m_sJudgeDoctor.isEmpty()) {
                    return true;
                }
                this.reportFields.auditDoctor = this.ecgData.m_Hospital.m_sJudgeDoctor;
                return true;
            }
        }
        return true;
    }

    /**
     * Convenience form with test mode off, used by exportJpeg.
     */
    private boolean writeDocumentSimple(Context context, int format, String outputPath) {
        return writeDocument(context, format, outputPath, false);
    }

    /**
     * Format 0 draws a PDF and reports success without checking the written file. Format 1 draws a
     * bitmap and returns the result of saveJpeg. Any other format writes nothing and still returns
     * true. Both paths draw samples from sourceStore.m_nBegin onward: saveSecond * sampleRate
     * samples per lead (10 s at 500 Hz is 5000), with a per-lead stride of m_nSize / leads (60000
     * over 12 leads is 5000).
     */
    private boolean writeDocument(Context context, int format, String outputPath, boolean testMode) {
        switch (format) {
            case 0:
                ReportRenderer pdfSimpleRenderer = new ReportRenderer(context, outputPath, this.highResolution, false, this.ecgData, this.secondarySamples, this.secondaryLength, this.lowCutoff, this.highCutoff, ECG_Main_Activity.isStandardMode, testMode);
                // reportTitle is a static field on ReportRenderer, so it is set for this export
                // just before any drawing starts.
                ReportRenderer.reportTitle = pdfSimpleRenderer.layoutName(this.channelMode);
                pdfSimpleRenderer.drawPdfBottom(AppUtils.AppPaths.accountId);
                // In the PDF path, only the high-resolution layout gets an info panel.
                if (this.highResolution) {
                    pdfSimpleRenderer.drawPdfInfoPanel();
                }
                pdfSimpleRenderer.drawGrid(false);
                // Gains are drawn before the lead layout, and the lead traces come after the
                // layout. The bitmap path and encodeImageBytes use the same order.
                pdfSimpleRenderer.drawLeadsWithGains(this.channelMode, this.sourceStore.m_nBegin, 0, this.ecgData.m_Waveform.m_nSaveSecond * this.ecgData.m_Waveform.m_nSampleRate, this.sourceStore.m_nSize / this.ecgData.m_Waveform.m_nLeads, this.samples, this.sampleOffset, this.leadSpacing, this.leadOrder, false);
                pdfSimpleRenderer.drawPdfLayout(this.channelMode, this.leadOrder, this.leadSpacing);
                pdfSimpleRenderer.drawLeads(this.channelMode, this.sourceStore.m_nBegin, 0, this.ecgData.m_Waveform.m_nSaveSecond * this.ecgData.m_Waveform.m_nSampleRate, this.sourceStore.m_nSize / this.ecgData.m_Waveform.m_nLeads, this.samples, this.sampleOffset, this.leadSpacing, this.leadOrder, false);
                pdfSimpleRenderer.drawPdfInfoBlock();
                // The false flag matches the false passed as the fourth constructor argument for
                // this PDF path.
                pdfSimpleRenderer.finishOutput(false);
                return true;
            case 1:
                ReportRenderer renderer = new ReportRenderer(context, outputPath, this.highResolution, true, this.ecgData, this.secondarySamples, this.secondaryLength, this.lowCutoff, this.highCutoff, ECG_Main_Activity.isStandardMode, false);
                ReportRenderer.reportTitle = renderer.layoutName(this.channelMode);
                renderer.drawBitmapHeader();
                renderer.drawGrid(true);
                // The bitmap skips the info panel on low-resolution pages, and also whenever the
                // ECG_Main_Activity flag tested here is set.
                if (!ECG_Main_Activity.isSonka && this.highResolution) {
                    renderer.drawInfoPanel();
                }
                renderer.drawBitmapFooter(AppUtils.AppPaths.accountId);
                renderer.drawLeadsWithGains(this.channelMode, this.sourceStore.m_nBegin, 0, this.ecgData.m_Waveform.m_nSaveSecond * this.ecgData.m_Waveform.m_nSampleRate, this.sourceStore.m_nSize / this.ecgData.m_Waveform.m_nLeads, this.samples, this.sampleOffset, this.leadSpacing, this.leadOrder, true);
                renderer.layoutLeads(this.channelMode, this.leadOrder, this.leadSpacing);
                renderer.drawLeads(this.channelMode, this.sourceStore.m_nBegin, 0, this.ecgData.m_Waveform.m_nSaveSecond * this.ecgData.m_Waveform.m_nSampleRate, this.sourceStore.m_nSize / this.ecgData.m_Waveform.m_nLeads, this.samples, this.sampleOffset, this.leadSpacing, this.leadOrder, true);
                // Saving happens before finishOutput(true), so the JPEG is written from the
                // finished drawing while the renderer is still open.
                boolean saved = renderer.saveJpeg(outputPath);
                renderer.finishOutput(true);
                return saved;
            default:
                return true;
        }
    }

    /**
     * Returns false without touching the file unless the ECG_Main_Activity flag tested first is
     * set. Otherwise it builds a HospitalInfo with empty date objects, "none" in the check fields
     * and the given audit location, then writes it with ModifyHospitalInfo.
     */
    public static boolean updateAuditInfo(String filePath, int auditRole, String doctor, String hospital, String branch, String department) {
        if (!ECG_Main_Activity.isEcgNet) {
            return false;
        }

        createDataDirectories();

        HospitalInfo hospitalInfo = new HospitalInfo();
        hospitalInfo.m_CheckDate = new DateTime();
        hospitalInfo.m_CheckDate.m_Date = new Date();
        hospitalInfo.m_CheckDate.m_Time = new Time();
        hospitalInfo.m_AuditDate = new DateTime();
        hospitalInfo.m_AuditDate.m_Date = new Date();
        hospitalInfo.m_AuditDate.m_Time = new Time();
        hospitalInfo.m_sCheckDoctor = "none";
        hospitalInfo.m_sCheckBranch = "none";
        hospitalInfo.m_sHospitalName = "none";
        hospitalInfo.m_sDepartment = "none";
        hospitalInfo.m_sAuditHospital = hospital;
        hospitalInfo.m_sAuditDepartment = department;
        hospitalInfo.m_sAuditBranch = branch;

        // The role picks which doctor slot receives the name: 4 is audit, 3 is diagnose, 2 is
        // judge, and the other two slots get "none". Any other role leaves all three doctor fields
        // unset but still writes the record.
        if (auditRole >= 2) {
            switch (auditRole) {
                case 4:
                    hospitalInfo.m_sAuditDoctor = doctor;
                    hospitalInfo.m_sJudgeDoctor = "none";
                    hospitalInfo.m_sDiagnoseDoctor = "none";
                    break;
                case 3:
                    hospitalInfo.m_sDiagnoseDoctor = doctor;
                    hospitalInfo.m_sJudgeDoctor = "none";
                    hospitalInfo.m_sAuditDoctor = "none";
                    break;
                case 2:
                    hospitalInfo.m_sJudgeDoctor = doctor;
                    hospitalInfo.m_sDiagnoseDoctor = "none";
                    hospitalInfo.m_sAuditDoctor = "none";
                    break;
            }
        }
        return ECG_StandardFormat.ModifyHospitalInfo(filePath, hospitalInfo);
    }

    /**
     * The output name replaces the last four characters of fileName, so "rec01.xml" becomes
     * "rec01.bkg". A name shorter than four characters throws StringIndexOutOfBoundsException. The
     * directories are joined by plain concatenation, so each must end with a separator.
     */
    public static boolean exportBkg(String inputDir, String fileName, String outputDir) {
        createDataDirectories();
        String bkgFileName = fileName.substring(0, fileName.length() - 4) + ".bkg";
        return ECG_StandardFormat.ConverStandardFileFormat(inputDir + fileName, 1, outputDir + bkgFileName, 3, true);
    }

    /**
     * Unlike the other converters, this takes the output name from the caller. The DICOM exports
     * use it to stage a temporary file.
     */
    public static boolean convertToDcmFile(String inputDir, String fileName, String outputDir, String dcmFileName) {
        createDataDirectories();
        return ECG_StandardFormat.ConverStandardFileFormat(inputDir + fileName, 1, outputDir + dcmFileName, 4, true);
    }

    /**
     * Derives the output name by replacing the last four characters with ".dcm", then delegates to
     * convertToDcmFile.
     */
    public static boolean exportDicom12Lead(String inputDir, String fileName, String outputDir) {
        createDataDirectories();
        return convertToDcmFile(inputDir, fileName, outputDir, fileName.substring(0, fileName.length() - 4) + ".dcm");
    }

    /**
     * Builds a fresh PatientInformation and writes it over the patient section of filePath. Age,
     * height, weight and both pressures are stored with unit 1, the race code is fixed, and the
     * paid, urgent and last-name fields are cleared.
     */
    public static boolean savePatientInfo(String filePath, String patientId, String patientName, String sex, int age, int birthYear, int birthMonth, int birthDay, String applyDepartment, String hospitalizationNumber, String outpatientNumber, String checkNumber, String bedNumber, String examNumber, String applyHospital, String applyBranch, String applyDate, String applyDoctor, int height, int weight, int systolic, int diastolic, String[] extraLabels, String[] extraValues, int extraCount) {
        createDataDirectories();
        PatientInformation info = new PatientInformation();
        info.m_bPaid = false;
        info.m_bUrgent = false;
        // parseSex results 0 and 1 are kept, and any other result maps to 2. parseSex may run
        // twice for the same input.
        if (AppUtils.parseSex(sex) == 0) {
            info.m_nSex = 0;
        } else if (AppUtils.parseSex(sex) == 1) {
            info.m_nSex = 1;
        } else {
            info.m_nSex = 2;
        }
        info.m_nRace = 3;
        info.m_Birth = new Date();
        info.m_Birth.m_nYear = birthYear;
        info.m_Birth.m_nMonth = birthMonth;
        info.m_Birth.m_nDay = birthDay;
        // Parsed with the same false flag that loadPartJaltedorXml uses when formatting the date
        // back.
        info.m_ApplyDate = AppUtils.parseDateTime(applyDate, false);
        info.m_Age = new ComplexNumber();
        info.m_Age.nNumber = age;
        info.m_Age.nUnit = 1;
        info.m_Height = new ComplexNumber();
        info.m_Height.nNumber = height;
        info.m_Height.nUnit = 1;
        info.m_Weight = new ComplexNumber();
        info.m_Weight.nNumber = weight;
        info.m_Weight.nUnit = 1;
        info.m_LowPressure = new ComplexNumber();
        info.m_LowPressure.nNumber = diastolic;
        info.m_LowPressure.nUnit = 1;
        info.m_HighPressure = new ComplexNumber();
        info.m_HighPressure.nNumber = systolic;
        info.m_HighPressure.nUnit = 1;
        info.m_sPID = patientId;
        info.m_sFName = patientName;
        info.m_sLName = "";
        info.m_sSLName = "";
        info.m_sHospitalizationNumber = hospitalizationNumber;
        info.m_sOutpatientNumber = outpatientNumber;
        info.m_sCheckNumber = checkNumber;
        info.m_sBedNumber = bedNumber;
        info.m_sExamNumber = examNumber;
        info.m_sApplyHospital = applyHospital;
        info.m_sApplyDepartment = applyDepartment;
        info.m_sApplyBranch = applyBranch;
        info.m_sApplyDoctor = applyDoctor;
        // Exactly eight slots. extraCount must not exceed 8 or the length of either array, or
        // indexing throws.
        info.m_sUserDefined = new String[8];
        // Each pair is joined as label@value, so "Ward" and "3B" are stored as "Ward@3B".
        for (int i = 0; i < extraCount; i++) {
            info.m_sUserDefined[i] = extraLabels[i] + "@" + extraValues[i];
        }
        // Slots beyond extraCount are set to empty strings rather than left null.
        for (int i = extraCount; i < 8; i++) {
            info.m_sUserDefined[i] = "";
        }
        return ECG_StandardFormat.ModifyPatientInfo(filePath, info);
    }

    /**
     * Converts under the same file name. The input is always read under its original name.
     */
    public static boolean exportEmXml(String inputDir, String fileName, String outputDir, boolean addNetPrefix) {
        createDataDirectories();
        String exportFileName = fileName;
        // The "ex_" prefix is added only when the caller asks for it and the ECG_Main_Activity
        // flag is also set, so "a.xml" becomes "ex_a.xml".
        if (addNetPrefix && ECG_Main_Activity.isEcgNet) {
            exportFileName = "ex_" + fileName;
        }
        return ECG_StandardFormat.ConverStandardFileFormat(inputDir + fileName, 1, outputDir + exportFileName, 1, true);
    }

    /**
     * Same last-four-characters rule as exportBkg, producing a ".scp" name.
     */
    public static boolean exportScp(String inputDir, String fileName, String outputDir) {
        createDataDirectories();
        String scpFileName = fileName.substring(0, fileName.length() - 4) + ".scp";
        return ECG_StandardFormat.ConverStandardFileFormat(inputDir + fileName, 1, outputDir + scpFileName, 2, true);
    }

    /**
     * Returns the bare PDF name, not the full path, on success, or an empty string on failure.
     * Both outcomes are logged through Logger.e.
     */
    public static String exportReport(String inputDir, String fileName, String outputDir, Context context, int channelMode, int[] leadOrder, int leadSpacing, int sampleOffset, int cutoffSeconds, int lowCutoff, int highCutoff, boolean isCompliant) {
        createDataDirectories();
        String dataFilePath = inputDir + fileName;
        // The buffer sizes are fixed here and are not taken from the file: twelve leads of
        // bufferLength for the primary buffer and 24000 values for the secondary buffer.
        EcgExporter pdfExporter = new EcgExporter(ECG_DrawView.bufferLength * 12, 24000);
        pdfExporter.targetStore.m_nStoreType = -1;
        if (!pdfExporter.loadStandardFile(1, dataFilePath)) {
            Logger.e("Create PDF file failed.");
            return "";
        }
        // The resolution is decided from the requested mode before folding. For a 12-lead file,
        // mode 10 becomes layout 2 on a low-resolution page, and mode 3 stays layout 3 on a
        // high-resolution page.
        boolean showAllLeads = channelMode <= 7;
        if (pdfExporter.ecgData.m_Waveform.m_nLeads != 12) {
            channelMode = 0;
        } else if (channelMode > 7) {
            channelMode -= 8;
        }
        pdfExporter.setExportOptions(showAllLeads, channelMode, leadOrder, leadSpacing, sampleOffset, lowCutoff, highCutoff);
        String pdfFileName = fileName.substring(0, fileName.length() - 4) + ".pdf";
        // Set after loading, so the cutoff is the start offset the draw calls receive.
        pdfExporter.sourceStore.m_nBegin = cutoffSeconds;
        if (pdfExporter.writeDocument(context, 0, outputDir + pdfFileName, isCompliant)) {
            Logger.e("Create PDF file successful.");
            return pdfFileName;
        } else {
            Logger.e("Create PDF file failed.");
            return "";
        }
    }

    /**
     * Same load, fold and option steps as exportReport, but it renders format 1 with test mode off
     * and returns the bare image name or an empty string.
     */
    public static String exportJpeg(String inputDir, String fileName, String outputDir, Context context, int channelMode, int[] leadOrder, int leadSpacing, int sampleOffset, int cutoffSeconds, int lowCutoff, int highCutoff) {
        createDataDirectories();
        String dataFilePath = inputDir + fileName;
        EcgExporter jpegExporter = new EcgExporter(ECG_DrawView.bufferLength * 12, 24000);
        jpegExporter.targetStore.m_nStoreType = -1;
        if (!jpegExporter.loadStandardFile(1, dataFilePath)) {
            Logger.e("Create JPEG file failed.");
            return "";
        }
        boolean showAllLeads = channelMode <= 7;
        if (jpegExporter.ecgData.m_Waveform.m_nLeads != 12) {
            channelMode = 0;
        } else if (channelMode > 7) {
            channelMode -= 8;
        }
        jpegExporter.setExportOptions(showAllLeads, channelMode, leadOrder, leadSpacing, sampleOffset, lowCutoff, highCutoff);
        // The extension depends on an ECG_Main_Activity flag: ".jpeg" when it is set, ".jpg"
        // otherwise.
        String jpegFileName = ECG_Main_Activity.isSonka ? fileName.substring(0, fileName.length() - 4) + ".jpeg" : fileName.substring(0, fileName.length() - 4) + ".jpg";
        jpegExporter.sourceStore.m_nBegin = cutoffSeconds;
        if (jpegExporter.writeDocumentSimple(context, 1, outputDir + jpegFileName)) {
            Logger.e("Create JPEG file successful.");
            return jpegFileName;
        } else {
            Logger.e("Create JPEG file failed.");
            return "";
        }
    }

    /**
     * The role comes from the logged-in user's type through GetDiagnosticLevel, and the doctor
     * name and audit location come from LoginManager's static fields. A role outside 2 to 4
     * therefore writes no doctor name.
     */
    public static boolean applyDefaultAudit(String filePath) {
        int auditRole = WEB_ClientInterface.GetDiagnosticLevel(LoginManager.userType);
        String doctor = LoginManager.getDisplayName();
        return updateAuditInfo(filePath, auditRole, doctor, LoginManager.userHospital, LoginManager.userBranch, LoginManager.userDept);
    }

    public static String exportPdf(String inputDir, String fileName, String outputDir, Context context, int channelMode, int[] leadOrder, int leadSpacing, int sampleOffset, int cutoffSeconds, int lowCutoff, int highCutoff) {
        // The same as exportReport with the compliance flag off.
        return exportReport(inputDir, fileName, outputDir, context, channelMode, leadOrder, leadSpacing, sampleOffset, cutoffSeconds, lowCutoff, highCutoff, false);
    }

    /**
     * Loads the recording and copies filters, patient data, waveforms, wave positions, parameters,
     * diagnoses and the check time into an EcgXmlStore, then saves it under outputDir with the
     * original file name. Returns false if the load fails, the file cannot be created or the save
     * fails.
     */
    public static boolean exportOldXml(String inputDir, String fileName, String outputDir) {
        createDataDirectories();
        String dataFilePath = inputDir + fileName;
        EcgExporter reportExporter = new EcgExporter(ECG_DrawView.bufferLength * 12, 24000);
        reportExporter.targetStore.m_nStoreType = -1;
        if (!reportExporter.loadStandardFile(1, dataFilePath)) {
            return false;
        }
        EcgXmlStore xmlStore = new EcgXmlStore();
        xmlStore.data.valueE = 4;
        xmlStore.data.valueF = 0;
        FilterInfo filterInfo = reportExporter.ecgData.m_Filter;
        xmlStore.data.valueG = filterInfo.m_nNotchType;
        xmlStore.data.notchFilterCode = filterInfo.m_nNotchType;
        xmlStore.data.valueH = filterInfo.m_nHPType;
        xmlStore.data.highPassFilterCode = filterInfo.m_nHPType;
        // The low-pass code is the EMG filter type unless that value is 12, in which case the LP
        // filter type is used instead.
        int lowPassType = filterInfo.m_nEMGType;
        if (lowPassType == 12) {
            lowPassType = filterInfo.m_nLPType;
        }
        xmlStore.data.valueI = lowPassType;
        xmlStore.data.lowPassFilterCode = lowPassType;
        xmlStore.data.textJ = "tab";
        xmlStore.data.textK = "tab";
        PatientInformation patient = reportExporter.ecgData.m_Patient;
        xmlStore.data.textQ = patient.m_sPID;
        String patientName = reportExporter.ecgData.m_Patient.m_sFName;
        xmlStore.data.textR = patientName;
        xmlStore.data.textW = reportExporter.ecgData.m_Hospital.m_sDepartment;
        xmlStore.data.patientSex = patientName;
        xmlStore.data.remarkText = patientName;
        xmlStore.data.ageText = "" + reportExporter.ecgData.m_Patient.m_Age.nNumber;
        xmlStore.data.valueL = reportExporter.ecgData.m_Patient.m_Age.nNumber;
        xmlStore.data.textS = AppUtils.getSexLabel(reportExporter.ecgData.m_Patient.m_nSex);
        xmlStore.data.sexCode = AppUtils.parseSex(AppUtils.getSexLabel(reportExporter.ecgData.m_Patient.m_nSex));
        xmlStore.data.valueP = reportExporter.ecgData.m_Patient.m_Birth.m_nDay;
        xmlStore.data.valueO = reportExporter.ecgData.m_Patient.m_Birth.m_nMonth;
        xmlStore.data.valueN = reportExporter.ecgData.m_Patient.m_Birth.m_nYear;
        xmlStore.data.diagnosisText = "";
        xmlStore.data.patientAge = "";
        xmlStore.data.patientHeight = "";
        xmlStore.data.memoText = "";
        xmlStore.data.commentText = "";
        xmlStore.data.noteText = "";
        // Always writes twelve lead slots. For a 6-lead recording, slots 6 to 11 get zero-filled
        // text of matching lengths and zero wave positions.
        for (int i = 0; i < 12; i++) {
            if (reportExporter.ecgData.m_Waveform.m_nLeads == 6 && i > 5) {
                xmlStore.data.textArrayA[i] = zeroSamples(reportExporter.ecgData.m_Waveform.m_nSaveSecond * reportExporter.ecgData.m_Waveform.m_nSampleRate);
                EcgReportData.LeadInfo leadInfo = new EcgReportData.LeadInfo();
                leadInfo.pStart = 0;
                leadInfo.pEnd = 0;
                leadInfo.qrsStart = 0;
                leadInfo.qrsEnd = 0;
                leadInfo.tEnd = 0;
                leadInfo.dataText = zeroSamples(reportExporter.ecgData.m_Waveform.m_nDomDataLength);
                xmlStore.data.setLeadInfo(i, leadInfo);
            } else {
                // Raw samples are read from the primary buffer as a ring, with a per-lead stride
                // of bufferLength, or twice that for 6-lead files. With bufferLength 5000 and 6
                // leads, lead 3 starts at 30000, and six leads of 10000 fit the 60000-sample
                // buffer.
                xmlStore.data.textArrayA[i] = formatSamples(i, reportExporter.ecgData.m_Waveform.m_nSaveSecond * reportExporter.ecgData.m_Waveform.m_nSampleRate, reportExporter.samples, 0, false, ECG_DrawView.bufferLength * (reportExporter.ecgData.m_Waveform.m_nLeads == 6 ? 2 : 1));
                EcgReportData.LeadInfo leadInfo2 = new EcgReportData.LeadInfo();
                leadInfo2.pStart = reportExporter.ecgData.m_Waveform.m_LeadWavePos[i].m_nPStart;
                leadInfo2.pEnd = reportExporter.ecgData.m_Waveform.m_LeadWavePos[i].m_nPEnd;
                leadInfo2.qrsStart = reportExporter.ecgData.m_Waveform.m_LeadWavePos[i].m_nQRSStart;
                leadInfo2.qrsEnd = reportExporter.ecgData.m_Waveform.m_LeadWavePos[i].m_nQRSEnd;
                leadInfo2.tEnd = reportExporter.ecgData.m_Waveform.m_LeadWavePos[i].m_nTEnd;
                // The secondary buffer is read transposed, with m_nDomDataLength values per lead
                // packed back to back, so no wrap applies.
                leadInfo2.dataText = formatSamples(i, reportExporter.ecgData.m_Waveform.m_nDomDataLength, reportExporter.secondarySamples, 0, true, ECG_DrawView.bufferLength);
                xmlStore.data.setLeadInfo(i, leadInfo2);
            }
            // A zeroed measurement record is stored for each of the twelve slots, whatever the
            // lead count.
            EcgReportData.MeasureResult measureResult = new EcgReportData.MeasureResult();
            measureResult.leadIndex = 0;
            measureResult.endPos = 0;
            measureResult.onsetPos = 0;
            measureResult.areaValue = 0;
            measureResult.offsetPos = 0;
            measureResult.baseline = 0;
            measureResult.amplitudeMv = 0;
            measureResult.maxValue = 0;
            measureResult.widthMs = 0;
            measureResult.minValue = 0;
            measureResult.slopeValue = 0;
            measureResult.meanValue = 0;
            measureResult.channelNo = 0;
            measureResult.windowStart = 0;
            measureResult.threshold = 0;
            measureResult.offsetValue = 0;
            measureResult.scale = 0.0f;
            measureResult.label = "0";
            measureResult.startPos = 0;
            measureResult.sampleNo = 0;
            measureResult.typeCode = 0;
            measureResult.peakPos = 0;
            measureResult.windowEnd = 0;
            measureResult.gainValue = 0;
            measureResult.extraFlag = 0;
            measureResult.noiseLevel = 0;
            measureResult.countValue = 0;
            xmlStore.data.setMeasureResult(i, measureResult);
        }
        // Only interval slot 0 is written, and it is all zeros.
        EcgReportData.IntervalInfo intervalInfo = new EcgReportData.IntervalInfo();
        intervalInfo.pStart = 0;
        intervalInfo.pEnd = 0;
        intervalInfo.qrsStart = 0;
        intervalInfo.qrsEnd = 0;
        intervalInfo.rrInterval = 0;
        intervalInfo.tEnd = 0;
        intervalInfo.morph = 0;
        xmlStore.data.setIntervalInfo(0, intervalInfo);
        xmlStore.data.shortX = reportExporter.ecgData.m_Waveform.m_GlobalWavePos.m_nPStart;
        xmlStore.data.flagB = reportExporter.ecgData.m_Waveform.m_GlobalWavePos.m_nPEnd;
        xmlStore.data.shortY = reportExporter.ecgData.m_Waveform.m_GlobalWavePos.m_nQRSStart;
        xmlStore.data.shortZ = reportExporter.ecgData.m_Waveform.m_GlobalWavePos.m_nQRSEnd;
        xmlStore.data.flagA = reportExporter.ecgData.m_Waveform.m_GlobalWavePos.m_nTEnd;
        xmlStore.data.prDuration = 1;
        xmlStore.data.samplingCount = reportExporter.ecgData.m_Param.m_bPExits ? 1 : 0;
        xmlStore.data.valueM = reportExporter.ecgData.m_Waveform.m_nSaveSecond;
        xmlStore.data.qrsDuration = 0;
        // Several parameters are written twice: the halved value (integer division, so a PR of 161
        // gives 80) goes into the preceding field and the raw value into the next.
        xmlStore.data.heartRateValue = reportExporter.ecgData.m_Param.m_nPRInterval / 2;
        xmlStore.data.prInterval = reportExporter.ecgData.m_Param.m_nPRInterval;
        xmlStore.data.qtDuration = reportExporter.ecgData.m_Param.m_nQRSDuration / 2;
        xmlStore.data.qrsWidth = reportExporter.ecgData.m_Param.m_nQRSDuration;
        xmlStore.data.qtcDuration = reportExporter.ecgData.m_Param.m_nQTInterval / 2;
        xmlStore.data.qtInterval = reportExporter.ecgData.m_Param.m_nQTInterval;
        xmlStore.data.pAxis = reportExporter.ecgData.m_Param.m_nQTcInterval / 2;
        xmlStore.data.qtcInterval = reportExporter.ecgData.m_Param.m_nQTcInterval;
        xmlStore.data.filterMode = reportExporter.ecgData.m_Param.m_nPWidth / 2;
        xmlStore.data.qrsAxis = reportExporter.ecgData.m_Param.m_nPAxis;
        xmlStore.data.pAxisValue = reportExporter.ecgData.m_Param.m_nPAxis;
        xmlStore.data.durationSeconds = reportExporter.ecgData.m_Param.m_nHR;
        xmlStore.data.heartRate = reportExporter.ecgData.m_Param.m_nHR;
        xmlStore.data.tAxis = reportExporter.ecgData.m_Param.m_nQRSAxis;
        xmlStore.data.qrsAxisValue = reportExporter.ecgData.m_Param.m_nQRSAxis;
        xmlStore.data.rrInterval = reportExporter.ecgData.m_Param.m_nTAxis;
        xmlStore.data.tAxisValue = reportExporter.ecgData.m_Param.m_nTAxis;
        xmlStore.data.patientId = ECG_Analysis.floatToString(0.0f);
        xmlStore.data.patientName = ECG_Analysis.floatToString(0.0f);
        xmlStore.data.hospitalName = ECG_Analysis.floatToString(0.0f);
        // Adds the absolute values of RV5 and SV1 after scaling each by 1/1000, then scales back.
        // RV5 2500 and SV1 -1500 give 2.5 + 1.5 = 4.0, written as "4000.0".
        xmlStore.data.rv5Sv1 = String.valueOf(((reportExporter.ecgData.m_Param.m_nRV5 / 1000.0f >= 0.0f ? reportExporter.ecgData.m_Param.m_nRV5 / 1000.0f : -(reportExporter.ecgData.m_Param.m_nRV5 / 1000.0f)) + (reportExporter.ecgData.m_Param.m_nSV1 / 1000.0f >= 0.0f ? reportExporter.ecgData.m_Param.m_nSV1 / 1000.0f : -(reportExporter.ecgData.m_Param.m_nSV1 / 1000.0f))) * 1000.0f);
        xmlStore.data.reportTime = String.valueOf(reportExporter.ecgData.m_Param.m_nRV5);
        xmlStore.data.rv5Amplitude = reportExporter.ecgData.m_Param.m_nRV5;
        xmlStore.data.deviceSerial = String.valueOf(reportExporter.ecgData.m_Param.m_nSV1);
        xmlStore.data.sv1Amplitude = reportExporter.ecgData.m_Param.m_nSV1;
        xmlStore.data.pageCount = 0;
        xmlStore.data.conclusionText = "";
        xmlStore.data.diagnosisLine = "";
        // Reads the first ten result entries and skips nulls, so m_Result must have at least ten
        // elements. With entries 1 "A" and 2 "B", diagnosisLine becomes "A B" and conclusionText
        // becomes "A\nB".
        for (int i2 = 0; i2 < 10; i2++) {
            if (reportExporter.ecgData.m_Result[i2] != null) {
                if (!xmlStore.data.diagnosisLine.isEmpty()) {
                    EcgReportData ecgReportData = xmlStore.data;
                    ecgReportData.diagnosisLine += " ";
                }
                if (!xmlStore.data.conclusionText.isEmpty()) {
                    EcgReportData ecgReportData2 = xmlStore.data;
                    ecgReportData2.conclusionText += "\n";
                }
                // Entry 0 never reaches conclusionText. Its code goes to pageCount, and its text
                // joins diagnosisLine only when result classification is on or
                // ECG_DrawView.reportPrintedFlag is 1.
                if (i2 == 0) {
                    if (SettingsManager.resultClassify || ECG_DrawView.reportPrintedFlag == 1) {
                        EcgReportData ecgReportData3 = xmlStore.data;
                        ecgReportData3.diagnosisLine += reportExporter.ecgData.m_Result[i2].m_sDiagnosisText;
                    }
                    xmlStore.data.pageCount = reportExporter.ecgData.m_Result[i2].m_nDiagnosisCode;
                } else {
                    EcgReportData ecgReportData4 = xmlStore.data;
                    ecgReportData4.diagnosisLine += reportExporter.ecgData.m_Result[i2].m_sDiagnosisText;
                    EcgReportData ecgReportData5 = xmlStore.data;
                    ecgReportData5.conclusionText += reportExporter.ecgData.m_Result[i2].m_sDiagnosisText;
                }
            }
        }
        // The check date and time are split into three decimal strings each, with no zero padding.
        xmlStore.data.textArrayU[0] = "" + reportExporter.ecgData.m_Hospital.m_CheckDate.m_Date.m_nYear;
        xmlStore.data.textArrayU[1] = "" + reportExporter.ecgData.m_Hospital.m_CheckDate.m_Date.m_nMonth;
        xmlStore.data.textArrayU[2] = "" + reportExporter.ecgData.m_Hospital.m_CheckDate.m_Date.m_nDay;
        xmlStore.data.textArrayV[0] = "" + reportExporter.ecgData.m_Hospital.m_CheckDate.m_Time.m_nHours;
        xmlStore.data.textArrayV[1] = "" + reportExporter.ecgData.m_Hospital.m_CheckDate.m_Time.m_nMinutes;
        xmlStore.data.textArrayV[2] = "" + reportExporter.ecgData.m_Hospital.m_CheckDate.m_Time.m_nSeconds;
        // A null file means creation failed, and the method returns false before anything is
        // written.
        File xmlReportFile = EcgXmlStore.createFile(outputDir, fileName);
        if (xmlReportFile == null) {
            return false;
        }
        // A failed save deletes the partly written file, so no incomplete XML is left behind.
        if (!xmlStore.save(xmlReportFile)) {
            xmlReportFile.delete();
            return false;
        }
        return true;
    }

    /**
     * The lead order is copied rather than kept by reference, so the caller's array can be reused
     * afterwards. It must hold at least four entries or arraycopy throws.
     */
    private void setExportOptions(boolean highResolution, int channelMode, int[] leadOrder, int leadSpacing, int sampleOffset, int lowCutoff, int highCutoff) {
        this.highResolution = highResolution;
        this.channelMode = channelMode;
        System.arraycopy(leadOrder, 0, this.leadOrder, 0, this.leadOrder.length);
        this.leadSpacing = leadSpacing;
        this.sampleOffset = sampleOffset;
        this.lowCutoff = lowCutoff;
        this.highCutoff = highCutoff;
    }

    /**
     * A high-resolution page is 2100 wide and 2970 tall, and a low-resolution page uses the same
     * two sizes swapped. exportDicomImage passes these as the image dimensions.
     */
    private int getPageWidth() {
        return highResolution ? 2100 : 2970;
    }

    private int getPageHeight() {
        return highResolution ? 2970 : 2100;
    }

    /**
     * Runs the same draw sequence as the bitmap path of writeDocument, but with no output path.
     * The RGB bytes are taken before finishOutput is called, so they reflect the completed
     * drawing.
     */
    private byte[] encodeImageBytes(Context context) {
        ReportRenderer renderer = new ReportRenderer(context, null, highResolution, true, ecgData, secondarySamples, secondaryLength, lowCutoff, highCutoff, ECG_Main_Activity.isStandardMode, false);
        ReportRenderer.reportTitle = renderer.layoutName(channelMode);
        renderer.drawBitmapHeader();
        renderer.drawGrid(true);
        if (!ECG_Main_Activity.isSonka && highResolution) {
            renderer.drawInfoPanel();
        }
        renderer.drawBitmapFooter(AppUtils.AppPaths.accountId);
        renderer.drawLeadsWithGains(channelMode, sourceStore.m_nBegin, 0, ecgData.m_Waveform.m_nSaveSecond * ecgData.m_Waveform.m_nSampleRate, sourceStore.m_nSize / ecgData.m_Waveform.m_nLeads, samples, sampleOffset, leadSpacing, leadOrder, true);
        renderer.layoutLeads(channelMode, leadOrder, leadSpacing);
        renderer.drawLeads(channelMode, sourceStore.m_nBegin, 0, ecgData.m_Waveform.m_nSaveSecond * ecgData.m_Waveform.m_nSampleRate, sourceStore.m_nSize / ecgData.m_Waveform.m_nLeads, samples, sampleOffset, leadSpacing, leadOrder, true);
        byte[] imageBytes = renderer.toRgbBytes();
        renderer.finishOutput(true);
        return imageBytes;
    }

    /**
     * First stages a waveform DICOM named fileName plus ".dcm" in dcmOutputDir. It then loads and
     * renders the recording and passes the staged file, the page size and the RGB bytes to
     * ConverToImageDICMFileFormat. If the load fails, the staged file is deleted and false is
     * returned.
     */
    public static boolean exportDicomImage(String inputDir, String fileName, String outputDir, String dcmOutputDir, Context context, int channelMode, int[] leadOrder, int leadSpacing, int sampleOffset, int cutoffSeconds, int lowCutoff, int highCutoff) {
        createDataDirectories();
        // The staged name keeps the full original name, so "rec.xml" is staged as "rec.xml.dcm"
        // while the output is "rec.dcm". The two stay distinct even when both directories are the
        // same.
        String dcmFileName = fileName + ".dcm";
        if (!convertToDcmFile(inputDir, fileName, dcmOutputDir, dcmFileName)) {
            return false;
        }
        String dataFilePath = inputDir + fileName;
        EcgExporter dicomExporter = new EcgExporter(ECG_DrawView.bufferLength * 12, 24000);
        dicomExporter.targetStore.m_nStoreType = -1;
        if (!dicomExporter.loadStandardFile(1, dataFilePath)) {
            File tempDcmFile = new File(dcmOutputDir + dcmFileName);
            if (tempDcmFile.exists()) {
                tempDcmFile.delete();
            }
            return false;
        }
        boolean showAllLeads = channelMode <= 7;
        if (dicomExporter.ecgData.m_Waveform.m_nLeads != 12) {
            channelMode = 0;
        } else if (channelMode > 7) {
            channelMode -= 8;
        }
        dicomExporter.setExportOptions(showAllLeads, channelMode, leadOrder, leadSpacing, sampleOffset, lowCutoff, highCutoff);
        dicomExporter.sourceStore.m_nBegin = cutoffSeconds;
        byte[] imageBytes = dicomExporter.encodeImageBytes(context);
        // These must match the renderer's page orientation, because both come from the same
        // highResolution flag.
        int pageWidth = dicomExporter.getPageWidth();
        int pageHeight = dicomExporter.getPageHeight();
        String dicomFileName = fileName.substring(0, fileName.length() - 4) + ".dcm";
        boolean success = ECG_StandardFormat.ConverToImageDICMFileFormat(dcmOutputDir + dcmFileName, outputDir + dicomFileName, pageWidth, pageHeight, 2, imageBytes.length, imageBytes);
        // The staged file is deleted whether or not the conversion succeeded.
        File tempFile = new File(dcmOutputDir + dcmFileName);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        Logger.e(success ? "Convert to DCM-IMAGE file successful." : "Convert to DCM-IMAGE file failed.");
        return success;
    }

    /**
     * Converts under the unchanged file name, so the output path equals the input path when the
     * two directories match.
     */
    public static boolean exportFdaXml(String inputDir, String fileName, String outputDir) {
        createDataDirectories();
        return ECG_StandardFormat.ConverStandardFileFormat(inputDir + fileName, 1, outputDir + fileName, 0, true);
    }

    /**
     * Stages a waveform DICOM in dcmOutputDir, converts it into the output file in mode 1 with an
     * empty extra path, and logs the outcome.
     */
    public static boolean exportDicomStandard(String inputDir, String fileName, String outputDir, String dcmOutputDir) {
        createDataDirectories();
        // Same naming rule as exportDicomImage. The temporary file is deleted after conversion,
        // whatever the result.
        String dcmFileName = fileName + ".dcm";
        if (!convertToDcmFile(inputDir, fileName, dcmOutputDir, dcmFileName)) {
            return false;
        }
        String exportFileName = fileName.substring(0, fileName.length() - 4) + ".dcm";
        boolean success = ECG_StandardFormat.ConverDICMFileFormat(dcmOutputDir + dcmFileName, outputDir + exportFileName, 1, "");
        File tempFile = new File(dcmOutputDir + dcmFileName);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        Logger.e(success ? "Convert to DCM-STD file successful." : "Convert to DCM-STD file failed.");
        return success;
    }

    /**
     * Stages both a waveform DICOM and a PDF in dcmOutputDir and hands both to
     * ConverDICMFileFormat in mode 2. Both staged files are deleted afterwards, whatever the
     * result.
     */
    public static boolean exportDicomPdf(String inputDir, String fileName, String outputDir, String dcmOutputDir, Context context, int channelMode, int[] leadOrder, int leadSpacing, int sampleOffset, int cutoffSeconds, int lowCutoff, int highCutoff) {
        createDataDirectories();
        String dcmFileName = fileName + ".dcm";
        if (!convertToDcmFile(inputDir, fileName, dcmOutputDir, dcmFileName)) {
            return false;
        }
        // The PDF is written into the staging directory, and only its bare name is returned, so
        // the full path is rebuilt from dcmOutputDir below.
        String pdfFileName = exportPdf(inputDir, fileName, dcmOutputDir, context, channelMode, leadOrder, leadSpacing, sampleOffset, cutoffSeconds, lowCutoff, highCutoff);
        // An empty name means the PDF step failed, so the staged DICOM is removed before returning
        // false.
        if (pdfFileName.isEmpty()) {
            File tempFile = new File(dcmOutputDir + dcmFileName);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            return false;
        }
        String exportFileName = fileName.substring(0, fileName.length() - 4) + ".dcm";
        boolean success = ECG_StandardFormat.ConverDICMFileFormat(dcmOutputDir + dcmFileName, outputDir + exportFileName, 2, dcmOutputDir + pdfFileName);
        File tempDcmFile = new File(dcmOutputDir + dcmFileName);
        if (tempDcmFile.exists()) {
            tempDcmFile.delete();
        }
        File tempPdfFile = new File(dcmOutputDir + pdfFileName);
        if (tempPdfFile.exists()) {
            tempPdfFile.delete();
        }
        Logger.e(success ? "Convert to DCM-PDF file successful." : "Convert to DCM-PDF file failed.");
        return success;
    }

    /**
     * Creates the five base directories, plus three more when the ECG_Main_Activity flag tested
     * below is set. An existing directory is left alone, and the result of mkdirs is not checked,
     * so a failed creation only shows up later when a file is written.
     */
    private static void createDataDirectories() {
        File dataDir = new File(AppUtils.AppPaths.dataDir);
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        File exportDir = new File(AppUtils.AppPaths.exportDir);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        File tempDir = new File(AppUtils.AppPaths.tempDir);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        File emailDir = new File(AppUtils.AppPaths.emailDir);
        if (!emailDir.exists()) {
            emailDir.mkdirs();
        }
        File returnDir = new File(AppUtils.AppPaths.returnDir);
        if (!returnDir.exists()) {
            returnDir.mkdirs();
        }
        // The three extra directories are created only when this ECG_Main_Activity flag is set.
        if (ECG_Main_Activity.isSonka) {
            File xmlDir = new File(AppUtils.AppPaths.xmlDir);
            if (!xmlDir.exists()) {
                xmlDir.mkdirs();
            }
            File pdfDir = new File(AppUtils.AppPaths.pdfDir);
            if (!pdfDir.exists()) {
                pdfDir.mkdirs();
            }
            File jpegDir = new File(AppUtils.AppPaths.jpegDir);
            if (!jpegDir.exists()) {
                jpegDir.mkdirs();
            }
        }
    }
}
