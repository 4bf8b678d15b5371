/*
 * Saves a fully populated record through EcgExporter and reads it back, then checks each export
 * format with a reader that does not use the exporter: a namespace-aware DOM parser and PixelMed's
 * SCP-ECG and DICOM readers. record builds the data with fill, which sets every field by
 * reflection, and with samples from sample(), so each expected value can be recomputed. load reads
 * into a fresh exporter, and assertSameData compares the result field by field. The edit tests
 * rewrite one part (patient, analysis or audit) and reload to check the rest. Every test writes
 * its own file at path first, so no test depends on another's output.
 */
package com.jaltedor.ecgtab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.BinaryInputStream;
import com.pixelmed.dicom.SOPClass;
import com.pixelmed.dicom.SequenceAttribute;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.scpecg.SCPECG;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The record file and the export formats, through EcgExporter as ECG_DrawView and the export
 * dialogs call it, on the native stand-in libecg_standard_format (stubs/native).
 */
@RunWith(RobolectricTestRunner.class)
public class EcgRecordFileTest {
    /**
     * 10 s at 500 Hz, matching m_nSaveSecond and m_nSampleRate.
     */
    private static final int SAMPLES = 5000;
    /**
     * Template length per lead; secondarySamples holds 12 blocks of it, 3600 values.
     */
    private static final int DOM = 300;
    /**
     * Used for the record and, with its extension replaced by .scp or .dcm, for the export
     * outputs.
     */
    private static final String NAME = "DEV_P1_20241231235958.xml";
    private String path;

    @Before
    public void setUp() {
        ECG_StandardFormat.loadLibrary();
        new File(AppUtils.AppPaths.dataDir).mkdirs();
        path = AppUtils.AppPaths.dataDir + NAME;
    }

    /**
     * Amplitude 900 plus a lead offset keeps every value within a short and makes each lead
     * distinct; for example lead 1, i=0 gives round(900·sin 1)+1 = 757+1 = 758.
     */
    private static short sample(int lead, int i) {
        return (short) (Math.round(900 * Math.sin(i / 40.0 + lead)) + lead);
    }

    /** A record laid out as ECG_DrawView.setInfoToSfo lays it out: 10 s at 500 Hz. */
    private static EcgExporter record(int leads) {
        // Room for 12 full lead buffers and 12 template blocks of DOM.
        EcgExporter exporter = new EcgExporter(ECG_DrawView.bufferLength * 12, DOM * 12);
        GenerateData data = new GenerateData();
        fill(data, 1);
        // fill gives m_Result 4 entries, and nulling one leaves a gap that the load must return as
        // null.
        data.m_Result[2] = null;
        // Set after fill so that the exports can be checked for these exact values: the ID, a name
        // with XML special characters, units, birth date and check date.
        data.m_Patient.m_sPID = "P1";
        data.m_Patient.m_sFName = "Zhang San <&>";
        data.m_Patient.m_sLName = "";
        data.m_Patient.m_nSex = 1;
        data.m_Patient.m_Age.nUnit = 1;
        data.m_Patient.m_Height.nUnit = 1;
        data.m_Patient.m_Weight.nUnit = 1;
        data.m_Patient.m_Birth.m_nYear = 1980;
        data.m_Patient.m_Birth.m_nMonth = 3;
        data.m_Patient.m_Birth.m_nDay = 9;
        data.m_Hospital.m_CheckDate.m_Date.m_nYear = 2024;
        data.m_Hospital.m_CheckDate.m_Date.m_nMonth = 12;
        data.m_Hospital.m_CheckDate.m_Date.m_nDay = 31;
        data.m_Hospital.m_CheckDate.m_Time.m_nHours = 23;
        data.m_Hospital.m_CheckDate.m_Time.m_nMinutes = 59;
        data.m_Hospital.m_CheckDate.m_Time.m_nSeconds = 58;
        data.m_Waveform.m_nLeads = leads;
        data.m_Waveform.m_nSampleRate = 500;
        data.m_Waveform.m_nSaveSecond = 10;
        data.m_Waveform.m_nECGDataLength = SAMPLES;
        data.m_Waveform.m_nDomDataLength = DOM;
        exporter.ecgData = data;
        // The 12 lead buffers are shared among the leads, so 12 leads get a bufferLength stride
        // and 6 leads get twice that; lead 5, sample 123 of a 6-lead record sits at
        // 5·2·bufferLength+123, as the six-lead test reads.
        int stride = ECG_DrawView.bufferLength * 12 / leads;
        for (int k = 0; k < leads; k++) {
            for (int i = 0; i < SAMPLES; i++) {
                exporter.samples[k * stride + i] = sample(k, i);
            }
        }
        for (int i = 0; i < DOM * 12; i++) {
            // Each template value equals its index, so any shift or truncation shows up in the
            // comparison.
            exporter.secondarySamples[i] = (short) i;
        }
        return exporter;
    }

    /** Every field set, each to its own value; strings with XML's special characters and CJK. */
    private static int fill(Object object, int seed) {
        // Walks the declared fields and bumps seed once per field before setting it, so fields get
        // distinct values: int fields get seed, short fields −seed, boolean fields the parity of
        // seed, and String fields carry seed with XML specials and CJK. String[] fields get 8
        // slots with only the first two non-empty. Object arrays get 4 elements for m_Result and
        // 12 otherwise, each default-constructed and filled recursively, and any other type is
        // constructed and filled the same way. The last seed is returned so the caller keeps
        // numbering; for example, fields int a and short b starting from 1 give a=2 and b=−3 and
        // return 3. A primitive type not listed falls into the constructor branch, which throws,
        // and this surfaces as an AssertionError.
        try {
            for (Field field : object.getClass().getDeclaredFields()) {
                Class<?> type = field.getType();
                field.setAccessible(true);
                seed++;
                if (type == int.class) {
                    field.setInt(object, seed);
                } else if (type == short.class) {
                    field.setShort(object, (short) -seed);
                } else if (type == boolean.class) {
                    field.setBoolean(object, seed % 2 == 0);
                } else if (type == String.class) {
                    field.set(object, "v" + seed + " <&\"> 心电");
                } else if (type == String[].class) {
                    field.set(object, new String[] {"a@" + seed, "b", "", "", "", "", "", ""});
                } else if (type.isArray()) {
                    Object array = Array.newInstance(type.getComponentType(), field.getName().equals("m_Result") ? 4 : 12);
                    for (int i = 0; i < Array.getLength(array); i++) {
                        Object item = type.getComponentType().getDeclaredConstructor().newInstance();
                        seed = fill(item, seed);
                        Array.set(array, i, item);
                    }
                    field.set(object, array);
                } else {
                    Object value = type.getDeclaredConstructor().newInstance();
                    seed = fill(value, seed);
                    field.set(object, value);
                }
            }
            return seed;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertSameData(String where, Object expected, Object actual) throws Exception {
        // Strings, boxed numbers, booleans and nulls are compared with equals, so a null on only
        // one side fails here instead of being walked.
        if (expected == null || actual == null || expected instanceof String || expected instanceof Number
                || expected instanceof Boolean) {
            assertEquals(where, expected, actual);
        } else if (expected.getClass().isArray()) {
            // Arrays must match in length before their elements are compared, and each path is
            // extended with the index, for example ecgData.m_Result[2].
            assertEquals(where + ".length", Array.getLength(expected), Array.getLength(actual));
            for (int i = 0; i < Array.getLength(expected); i++) {
                assertSameData(where + "[" + i + "]", Array.get(expected, i), Array.get(actual, i));
            }
        } else {
            // Only the expected object's declared fields are walked, each appended to the path for
            // the failure message.
            for (Field field : expected.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                assertSameData(where + "." + field.getName(), field.get(expected), field.get(actual));
            }
        }
    }

    private static EcgExporter load(String file) {
        // The template capacity of 24000 exceeds DOM*12, which is why the round trip compares only
        // the first DOM*12 loaded values.
        EcgExporter loaded = new EcgExporter(ECG_DrawView.bufferLength * 12, 24000);
        loaded.targetStore.m_nStoreType = -1;
        assertTrue(loaded.loadStandardFile(1, file));
        return loaded;
    }

    @Test
    public void saveThenLoadGivesTheSameRecord() throws Exception {
        EcgExporter saved = record(12);
        assertTrue(saved.saveStandardFile(1, path));
        EcgExporter loaded = load(path);
        // The diagnoses come back padded to the 10 slots the callers read, the empty ones null.
        saved.ecgData.m_Result = Arrays.copyOf(saved.ecgData.m_Result, 10);
        assertSameData("ecgData", saved.ecgData, loaded.ecgData);
        assertArrayEquals(saved.samples, loaded.samples);
        // Templates come back as 12 consecutive blocks of m_nDomDataLength.
        assertArrayEquals(saved.secondarySamples, Arrays.copyOf(loaded.secondarySamples, DOM * 12));
    }

    @Test
    public void sixLeadRecordKeepsItsDoubleWidthBlocks() throws Exception {
        EcgExporter saved = record(6);
        assertTrue(saved.saveStandardFile(1, path));
        EcgExporter loaded = load(path);
        assertEquals(6, loaded.ecgData.m_Waveform.m_nLeads);
        // The double-width stride from record is kept on load, so a 6-lead sample is found at the
        // same offset it was written to.
        assertEquals(sample(5, 123), loaded.samples[5 * 2 * ECG_DrawView.bufferLength + 123]);
        assertArrayEquals(saved.samples, loaded.samples);
        // The 12 wave positions and measurements the report reads are all there.
        assertEquals(12, loaded.ecgData.m_Waveform.m_LeadWavePos.length);
        assertNotNull(loaded.ecgData.m_Waveform.m_MeasInfo[11]);
    }

    @Test
    public void savePatientInfoChangesOnlyThePatient() throws Exception {
        EcgExporter saved = record(12);
        assertTrue(saved.saveStandardFile(1, path));
        assertTrue(EcgExporter.savePatientInfo(path, "P2", "Li Si", "Male", 61, 1963, 7, 4, "Cardiology",
                "H9", "O9", "C9", "B9", "E9", "North", "East", "2024-12-30 08:15:00", "Dr Apply", 172, 70, 130, 85,
                new String[] {"Ward"}, new String[] {"3B"}, 1));
        EcgExporter loaded = load(path);
        PatientInformation patient = loaded.ecgData.m_Patient;
        assertEquals("Li Si", patient.m_sFName);
        assertEquals(0, patient.m_nSex);
        assertEquals(1963, patient.m_Birth.m_nYear);
        assertEquals(2024, patient.m_ApplyDate.m_Date.m_nYear);
        assertEquals("Ward@3B", patient.m_sUserDefined[0]);
        assertEquals("", patient.m_sUserDefined[7]);
        // Swapping in the loaded patient makes the full comparison check that nothing outside the
        // patient changed.
        saved.ecgData.m_Patient = patient;
        saved.ecgData.m_Result = Arrays.copyOf(saved.ecgData.m_Result, 10);
        assertSameData("ecgData", saved.ecgData, loaded.ecgData);
        assertArrayEquals(saved.samples, loaded.samples);
    }

    @Test
    public void updateAnalysisResultRewritesDiagnosesAndMeasurements() {
        assertTrue(record(12).saveStandardFile(1, path));
        EcgExporter edited = load(path);
        // Only two diagnoses are written, so slot 2 reads back null, and the waveform samples are
        // left as they were.
        edited.ecgData.m_Result = new AnalysisDiagnosis[] {new AnalysisDiagnosis(), new AnalysisDiagnosis()};
        edited.ecgData.m_Result[0].m_nDiagnosisCode = 9140;
        edited.ecgData.m_Result[0].m_sDiagnosisText = "Sinus rhythm";
        edited.ecgData.m_Result[1].m_nDiagnosisCode = 29999;
        edited.ecgData.m_Result[1].m_sDiagnosisText = "Normal ECG";
        edited.ecgData.m_Param.m_nHR = 72;
        assertTrue(edited.updateAnalysisResult(path));
        EcgExporter loaded = load(path);
        assertEquals("Normal ECG", loaded.ecgData.m_Result[1].m_sDiagnosisText);
        assertNull(loaded.ecgData.m_Result[2]);
        assertEquals(72, loaded.ecgData.m_Param.m_nHR);
        assertEquals(sample(3, 10), loaded.samples[3 * ECG_DrawView.bufferLength + 10]);
    }

    @Test
    public void auditInfoAndTheDownloadedReport() {
        EcgExporter saved = record(12);
        assertTrue(saved.saveStandardFile(1, path));
        boolean ecgNet = ECG_Main_Activity.isEcgNet;
        // isEcgNet is static and is restored in finally so other tests keep the value they started
        // with.
        ECG_Main_Activity.isEcgNet = true;
        try {
            assertTrue(EcgExporter.updateAuditInfo(path, 4, "Dr Audit", "General", "East", "Cardiology"));
        } finally {
            ECG_Main_Activity.isEcgNet = ecgNet;
        }
        // The server hands back the record; DatabaseHandler reads its patient and hospital part.
        EcgExporter report = new EcgExporter();
        assertTrue(report.loadPartJaltedorXml(path));
        assertEquals("Zhang San <&>", report.reportFields.patientName);
        assertEquals("Dr Audit", report.reportFields.auditDoctor);
        // "none" keeps what the record holds.
        assertEquals(saved.ecgData.m_Hospital.m_sHospitalName, report.ecgData.m_Hospital.m_sHospitalName);
        assertEquals("General", report.ecgData.m_Hospital.m_sAuditHospital);
        // The check date is expected in the form AppUtils.formatDateObj gives with false.
        assertEquals(AppUtils.formatDateObj(saved.ecgData.m_Hospital.m_CheckDate.m_Date, false), report.reportFields.checkDate);
    }

    @Test
    public void missingOrForeignFilesDoNotLoad() throws Exception {
        EcgExporter exporter = new EcgExporter(ECG_DrawView.bufferLength * 12, 24000);
        assertFalse(exporter.loadStandardFile(1, AppUtils.AppPaths.dataDir + "none.xml"));
        // Overwrites the record with XML that has a different root, so both the partial load and
        // the SCP export must refuse it.
        Files.write(new File(path).toPath(), "<?xml version=\"1.0\"?><Other/>".getBytes());
        assertFalse(new EcgExporter().loadPartJaltedorXml(path));
        assertFalse(EcgExporter.exportScp(AppUtils.AppPaths.dataDir, NAME, AppUtils.AppPaths.exportDir));
        // exportPdf reports a missing input with an empty string rather than false.
        assertEquals("", EcgExporter.exportPdf(AppUtils.AppPaths.dataDir, "none.xml", AppUtils.AppPaths.exportDir,
                RuntimeEnvironment.getApplication(), 0, new int[] {0, 1, 2, 3}, 2, 4, 0, 1, 1));
        assertFalse(EcgExporter.exportOldXml(AppUtils.AppPaths.dataDir, "none.xml", AppUtils.AppPaths.exportDir));
    }

    @Test
    public void emXmlAndFdaXmlExports() throws Exception {
        assertTrue(record(12).saveStandardFile(1, path));
        String out = AppUtils.AppPaths.exportDir;
        assertTrue(EcgExporter.exportEmXml(AppUtils.AppPaths.dataDir, NAME, out, false));
        // The EmXml export is a byte-for-byte copy of the record file.
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(new File(out + NAME).toPath()));

        // The FDA export uses the same name in out, replacing the EmXml copy that was just
        // checked.
        assertTrue(EcgExporter.exportFdaXml(AppUtils.AppPaths.dataDir, NAME, out));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document aecg = factory.newDocumentBuilder().parse(new File(out + NAME));
        String hl7 = "urn:hl7-org:v3";
        assertEquals("AnnotatedECG", aecg.getDocumentElement().getLocalName());
        Element subject = (Element) aecg.getElementsByTagNameNS(hl7, "trialSubject").item(0);
        assertEquals("P1", ((Element) subject.getElementsByTagNameNS(hl7, "id").item(0)).getAttribute("extension"));
        assertEquals("Zhang San <&>", subject.getElementsByTagNameNS(hl7, "name").item(0).getTextContent());
        NodeList digits = aecg.getElementsByTagNameNS(hl7, "digits");
        assertEquals(12, digits.getLength());
        // The second digits element is lead II, holding one space-separated value per sample.
        String[] leadII = digits.item(1).getTextContent().split(" ");
        assertEquals(SAMPLES, leadII.length);
        assertEquals(sample(1, 77), Short.parseShort(leadII[77]));
    }

    @Test
    public void scpExportIsReadBackByAnScpReader() throws Exception {
        assertTrue(record(12).saveStandardFile(1, path));
        assertTrue(EcgExporter.exportScp(AppUtils.AppPaths.dataDir, NAME, AppUtils.AppPaths.exportDir));
        File scp = new File(AppUtils.AppPaths.exportDir + NAME.replace(".xml", ".scp"));
        SCPECG read = new SCPECG(new BinaryInputStream(new FileInputStream(scp), false), false);
        assertTrue(read.getSection1().toString().contains("P1"));
        // 2000 µs per sample is the 500 Hz rate of the record.
        assertEquals(2000, read.getDecompressedRhythmDataSampleTimeInterval());
        short[][] rhythm = read.getDecompressedRhythmData();
        assertEquals(12, rhythm.length);
        for (int k = 0; k < 12; k++) {
            for (int i = 0; i < SAMPLES; i++) {
                // Every sample of every lead must come back exactly, so the rhythm data goes
                // through losslessly.
                assertEquals(sample(k, i), rhythm[k][i]);
            }
        }
    }

    @Test
    public void dicomWaveformAndGeneralEcgExports() throws Exception {
        assertTrue(record(12).saveStandardFile(1, path));
        String out = AppUtils.AppPaths.exportDir;
        String dcm = NAME.replace(".xml", ".dcm");
        assertTrue(EcgExporter.exportDicom12Lead(AppUtils.AppPaths.dataDir, NAME, out));
        AttributeList list = new AttributeList();
        list.read(out + dcm);
        assertEquals(SOPClass.TwelveLeadECGStorage, Attribute.getSingleStringValueOrEmptyString(list, TagFromName.SOPClassUID));
        assertEquals("P1", Attribute.getSingleStringValueOrEmptyString(list, TagFromName.PatientID));
        AttributeList group = ((SequenceAttribute) list.get(TagFromName.WaveformSequence)).getItem(0).getAttributeList();
        short[] multiplexed = group.get(TagFromName.WaveformData).getShortValues();
        assertEquals(12 * SAMPLES, multiplexed.length);
        // Waveform data is multiplexed, with sample i of channel k at i·12+k, so channel 7, sample
        // 99 is at 1195.
        assertEquals(sample(7, 99), multiplexed[99 * 12 + 7]);

        // Writes the same .dcm name again, replacing the 12-lead file that was just read.
        assertTrue(EcgExporter.exportDicomStandard(AppUtils.AppPaths.dataDir, NAME, out, AppUtils.AppPaths.tempDir));
        list = new AttributeList();
        list.read(out + dcm);
        assertEquals(SOPClass.GeneralECGStorage, Attribute.getSingleStringValueOrEmptyString(list, TagFromName.SOPClassUID));
        assertFalse("the temporary file is gone", new File(AppUtils.AppPaths.tempDir + NAME + ".dcm").exists());
    }

    @Test
    public void dicomPdfAndImageExports() throws Exception {
        MainScreen.start(); // the report's labels come from the program's strings
        assertTrue(record(12).saveStandardFile(1, path));
        String out = AppUtils.AppPaths.exportDir;
        String dcm = NAME.replace(".xml", ".dcm");
        int[] leadOrder = {0, 1, 2, 3};
        assertTrue(EcgExporter.exportDicomPdf(AppUtils.AppPaths.dataDir, NAME, out, AppUtils.AppPaths.tempDir,
                RuntimeEnvironment.getApplication(), 0, leadOrder, 10, 1, 0, 25, 10));
        AttributeList list = new AttributeList();
        list.read(out + dcm);
        assertEquals(SOPClass.EncapsulatedPDFStorage, Attribute.getSingleStringValueOrEmptyString(list, TagFromName.SOPClassUID));
        assertEquals("P1", Attribute.getSingleStringValueOrEmptyString(list, TagFromName.PatientID));
        // The encapsulated document must begin with the PDF signature.
        assertTrue(new String(list.get(TagFromName.EncapsulatedDocument).getByteValues(), 0, 5).startsWith("%PDF"));

        assertTrue(EcgExporter.exportDicomImage(AppUtils.AppPaths.dataDir, NAME, out, AppUtils.AppPaths.tempDir,
                RuntimeEnvironment.getApplication(), 0, leadOrder, 10, 1, 0, 25, 10));
        list = new AttributeList();
        list.read(out + dcm);
        assertEquals(SOPClass.SecondaryCaptureImageStorage, Attribute.getSingleStringValueOrEmptyString(list, TagFromName.SOPClassUID));
        int width = Attribute.getSingleIntegerValueOrDefault(list, TagFromName.Columns, 0);
        int height = Attribute.getSingleIntegerValueOrDefault(list, TagFromName.Rows, 0);
        // The pixel count is fixed at 2100×2970, and the next line shows one byte per pixel.
        assertEquals(2100 * 2970, width * height);
        assertEquals(width * height, list.get(TagFromName.PixelData).getByteValues().length);
        // Every temporary file named after the record must be removed once both exports finish.
        assertEquals("the temporary files are gone", 0, new File(AppUtils.AppPaths.tempDir).listFiles((d, n) -> n.startsWith("DEV_P1")).length);
    }
}
