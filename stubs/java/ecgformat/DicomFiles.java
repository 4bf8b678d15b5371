/*
 * The DICOM part of the stand-in for the vendor library libecg_standard_format: the natives in
 * stubs/native/ecg_standard_format.c call these methods through JNI, and PixelMed (Debian's
 * libpixelmed-java) writes the files. Not the vendor's code.
 */
package ecgformat;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomDictionary;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.OtherByteAttribute;
import com.pixelmed.dicom.OtherWordAttribute;
import com.pixelmed.dicom.SOPClass;
import com.pixelmed.dicom.SequenceAttribute;
import com.pixelmed.dicom.SpecificCharacterSet;
import com.pixelmed.dicom.TransferSyntax;
import com.pixelmed.dicom.UIDGenerator;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Writes DICOM files with PixelMed. writeWaveform builds a 12-lead ECG waveform object from a flat
 * key/value record and lead-by-lead µV samples; convert and writeImage read such a file back to
 * make a General ECG copy, an Encapsulated PDF or a Secondary Capture page. The PDF and image
 * files copy the SHARED patient, study and equipment attributes and get a new SOP instance and
 * series, so they stay in the waveform's study. Missing or unparsable record values become empty
 * attributes or zero, and every file is written as Explicit VR Little Endian with a file meta
 * header.
 */
public final class DicomFiles {
    private static final String[] LEADS = {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};
    /** SCP-ECG lead numbers, the code values of the SCPECG coding scheme. */
    private static final int[] SCP_LEADS = {1, 2, 61, 62, 63, 64, 3, 4, 5, 6, 7, 8};
    /** What a file made from the waveform file takes over from it: patient, study, equipment. */
    private static final String[] SHARED = {"SpecificCharacterSet", "PatientName", "PatientID", "PatientBirthDate",
            "PatientSex", "PatientAge", "PatientSize", "PatientWeight", "StudyInstanceUID", "StudyDate", "StudyTime",
            "ReferringPhysicianName", "StudyID", "AccessionNumber", "Manufacturer", "ManufacturerModelName",
            "DeviceSerialNumber", "SoftwareVersions", "InstitutionName", "InstitutionalDepartmentName", "OperatorsName",
            "ContentDate", "ContentTime", "AcquisitionDateTime"};
    private static final SpecificCharacterSet UTF8 = new SpecificCharacterSet(new String[] {"ISO_IR 192"});

    private DicomFiles() {
    }

    /**
     * A 12-lead ECG waveform file. keys and values hold the record's GenerateData fields by their
     * paths (such as "m_Patient.m_sPID"); samples holds count values a lead, lead by lead, in µV.
     */
    public static boolean writeWaveform(String out, String[] keys, String[] values, short[] samples, int leads, int count,
            int rate) throws Exception {
        Map<String, String> record = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            record.put(keys[i], values[i]);
        }
        AttributeList list = new AttributeList();
        UIDGenerator uids = new UIDGenerator();
        put(list, "SpecificCharacterSet", "ISO_IR 192");
        put(list, "SOPClassUID", SOPClass.TwelveLeadECGStorage);
        put(list, "SOPInstanceUID", uids.getAnotherNewUID());
        put(list, "StudyInstanceUID", uids.getAnotherNewUID());
        put(list, "SeriesInstanceUID", uids.getAnotherNewUID());
        put(list, "Modality", "ECG");
        put(list, "SeriesNumber", "1");
        put(list, "InstanceNumber", "1");
        String last = get(record, "m_Patient.m_sLName");
        String first = get(record, "m_Patient.m_sFName");
        put(list, "PatientName", last.isEmpty() ? first : last + "^" + first);
        put(list, "PatientID", get(record, "m_Patient.m_sPID"));
        put(list, "PatientBirthDate", date(record, "m_Patient.m_Birth"));
        int sex = number(record, "m_Patient.m_nSex");
        put(list, "PatientSex", sex >= 0 && sex <= 2 ? "MFO".substring(sex, sex + 1) : "");
        int age = number(record, "m_Patient.m_Age.nNumber");
        int ageUnit = number(record, "m_Patient.m_Age.nUnit");
        put(list, "PatientAge", age >= 0 && age <= 999 && ageUnit >= 1 && ageUnit <= 4
                ? String.format(Locale.ROOT, "%03d%c", age, "YMWD".charAt(ageUnit - 1)) : "");
        // Units by the UNIT_HEIGHT_* and UNIT_WEIGHT_* codes, to metres and kilograms.
        put(list, "PatientSize", measure(record, "m_Patient.m_Height", 0.01, 0.0254, 0.001, 1));
        put(list, "PatientWeight", measure(record, "m_Patient.m_Weight", 1, 0.001, 0.45359237, 0.028349523));
        String day = date(record, "m_Hospital.m_CheckDate.m_Date");
        String time = String.format(Locale.ROOT, "%02d%02d%02d", number(record, "m_Hospital.m_CheckDate.m_Time.m_nHours"),
                number(record, "m_Hospital.m_CheckDate.m_Time.m_nMinutes"),
                number(record, "m_Hospital.m_CheckDate.m_Time.m_nSeconds"));
        put(list, "StudyDate", day);
        put(list, "StudyTime", time);
        put(list, "ContentDate", day);
        put(list, "ContentTime", time);
        put(list, "AcquisitionDateTime", day + time);
        put(list, "StudyID", get(record, "m_Patient.m_sCheckNumber"));
        put(list, "AccessionNumber", get(record, "m_Patient.m_sExamNumber"));
        put(list, "ReferringPhysicianName", get(record, "m_Patient.m_sApplyDoctor"));
        put(list, "InstitutionName", get(record, "m_Hospital.m_sHospitalName"));
        put(list, "InstitutionalDepartmentName", get(record, "m_Hospital.m_sDepartment"));
        put(list, "OperatorsName", get(record, "m_Hospital.m_sCheckDoctor"));
        put(list, "Manufacturer", get(record, "m_Device.m_sManufacturerName"));
        put(list, "ManufacturerModelName", get(record, "m_Device.m_sModelName"));
        put(list, "DeviceSerialNumber", get(record, "m_Device.m_sDeviceID"));
        put(list, "SoftwareVersions", get(record, "m_Device.m_sProgramVer"));
        list.put(new SequenceAttribute(tag("AcquisitionContextSequence")));

        AttributeList group = new AttributeList();
        put(group, "MultiplexGroupTimeOffset", "0");
        put(group, "WaveformOriginality", "ORIGINAL");
        put(group, "NumberOfWaveformChannels", String.valueOf(leads));
        put(group, "NumberOfWaveformSamples", String.valueOf(count));
        put(group, "SamplingFrequency", String.valueOf(rate));
        put(group, "MultiplexGroupLabel", "RHYTHM");
        SequenceAttribute channels = new SequenceAttribute(tag("ChannelDefinitionSequence"));
        for (int k = 0; k < leads; k++) {
            AttributeList channel = new AttributeList();
            channel.put(code("ChannelSourceSequence", "5.6.3-9-" + SCP_LEADS[k], "SCPECG", "1.3", "Lead " + LEADS[k]));
            put(channel, "ChannelSensitivity", "1");
            channel.put(code("ChannelSensitivityUnitsSequence", "uV", "UCUM", "1.4", "microvolt"));
            put(channel, "ChannelSensitivityCorrectionFactor", "1");
            put(channel, "ChannelBaseline", "0");
            put(channel, "ChannelSampleSkew", "0");
            put(channel, "WaveformBitsStored", "16");
            channels.addItem(channel);
        }
        group.put(channels);
        put(group, "WaveformBitsAllocated", "16");
        put(group, "WaveformSampleInterpretation", "SS");
        // DICOM multiplexes the channels: sample i of every lead, then sample i + 1.
        short[] multiplexed = new short[leads * count];
        for (int k = 0; k < leads; k++) {
            for (int i = 0; i < count; i++) {
                multiplexed[i * leads + k] = samples[k * count + i];
            }
        }
        OtherWordAttribute data = new OtherWordAttribute(tag("WaveformData"));
        data.setValues(multiplexed);
        group.put(data);
        SequenceAttribute waveform = new SequenceAttribute(tag("WaveformSequence"));
        waveform.addItem(group);
        list.put(waveform);
        return write(list, out);
    }

    /**
     * From a waveform file: format 1 (DCM_GENERAL_FORMAT) the same waveform as General ECG,
     * format 2 (DCM_PDF_FORMAT) the PDF at pdfPath as an Encapsulated PDF of its patient and study.
     */
    public static boolean convert(String dcmIn, String out, int format, String pdfPath) throws Exception {
        AttributeList in = new AttributeList();
        in.read(dcmIn);
        if (format == 1) {
            in.removeMetaInformationHeaderAttributes();
            in.removeGroupLengthAttributes();
            put(in, "SOPClassUID", SOPClass.GeneralECGStorage);
            put(in, "SOPInstanceUID", new UIDGenerator().getAnotherNewUID());
            return write(in, out);
        }
        if (format != 2) {
            return false;
        }
        AttributeList list = derived(in, SOPClass.EncapsulatedPDFStorage, "DOC");
        put(list, "BurnedInAnnotation", "YES");
        put(list, "DocumentTitle", "ECG report");
        list.put(new SequenceAttribute(tag("ConceptNameCodeSequence")));
        put(list, "MIMETypeOfEncapsulatedDocument", "application/pdf");
        OtherByteAttribute document = new OtherByteAttribute(tag("EncapsulatedDocument"));
        document.setValues(Files.readAllBytes(Paths.get(pdfPath)));
        list.put(document);
        return write(list, out);
    }

    /**
     * A report page, rgb holding width x height pixels of R, G and B bytes, as a Secondary Capture
     * image of the waveform file's patient and study: grey for imageType 2 (CIT_RGB_GRAY), else RGB.
     */
    public static boolean writeImage(String dcmIn, String out, int width, int height, int imageType, int length, byte[] rgb)
            throws Exception {
        int pixels = width * height;
        if (length != pixels * 3 || rgb.length < length) {
            return false;
        }
        AttributeList in = new AttributeList();
        in.read(dcmIn);
        AttributeList list = derived(in, SOPClass.SecondaryCaptureImageStorage, "ECG");
        put(list, "PatientOrientation", "");
        put(list, "Rows", String.valueOf(height));
        put(list, "Columns", String.valueOf(width));
        put(list, "BitsAllocated", "8");
        put(list, "BitsStored", "8");
        put(list, "HighBit", "7");
        put(list, "PixelRepresentation", "0");
        byte[] values;
        if (imageType == 2) {
            values = new byte[pixels];
            for (int i = 0; i < pixels; i++) {
                int r = rgb[i * 3] & 0xff, g = rgb[i * 3 + 1] & 0xff, b = rgb[i * 3 + 2] & 0xff;
                values[i] = (byte) ((r * 299 + g * 587 + b * 114 + 500) / 1000);
            }
            put(list, "SamplesPerPixel", "1");
            put(list, "PhotometricInterpretation", "MONOCHROME2");
        } else {
            values = length == rgb.length ? rgb : Arrays.copyOf(rgb, length);
            put(list, "SamplesPerPixel", "3");
            put(list, "PhotometricInterpretation", "RGB");
            put(list, "PlanarConfiguration", "0");
        }
        OtherByteAttribute pixelData = new OtherByteAttribute(tag("PixelData"));
        pixelData.setValues(values);
        list.put(pixelData);
        return write(list, out);
    }

    /** A new instance in a new series of the study of the waveform file in. */
    private static AttributeList derived(AttributeList in, String sopClass, String modality) throws Exception {
        AttributeList list = new AttributeList();
        for (String name : SHARED) {
            Attribute attribute = in.get(tag(name));
            if (attribute != null) {
                list.put(attribute);
            }
        }
        UIDGenerator uids = new UIDGenerator();
        put(list, "SOPClassUID", sopClass);
        put(list, "SOPInstanceUID", uids.getAnotherNewUID());
        put(list, "SeriesInstanceUID", uids.getAnotherNewUID());
        put(list, "Modality", modality);
        put(list, "SeriesNumber", "2");
        put(list, "InstanceNumber", "1");
        put(list, "ConversionType", "WSD");
        return list;
    }

    private static boolean write(AttributeList list, String out) throws Exception {
        FileMetaInformation.addFileMetaInformation(list, TransferSyntax.ExplicitVRLittleEndian, "ECGTAB");
        list.write(out, TransferSyntax.ExplicitVRLittleEndian, true, true);
        return true;
    }

    private static AttributeTag tag(String name) {
        return DicomDictionary.StandardDictionary.getTagFromName(name);
    }

    private static void put(AttributeList list, String name, String value) throws Exception {
        Attribute attribute = list.putNewAttribute(tag(name), UTF8);
        if (!value.isEmpty()) {
            attribute.addValue(value);
        }
    }

    private static SequenceAttribute code(String sequence, String value, String scheme, String version, String meaning)
            throws Exception {
        AttributeList item = new AttributeList();
        put(item, "CodeValue", value);
        put(item, "CodingSchemeDesignator", scheme);
        put(item, "CodingSchemeVersion", version);
        put(item, "CodeMeaning", meaning);
        SequenceAttribute attribute = new SequenceAttribute(tag(sequence));
        attribute.addItem(item);
        return attribute;
    }

    private static String get(Map<String, String> record, String key) {
        String value = record.get(key);
        return value == null ? "" : value;
    }

    private static int number(Map<String, String> record, String key) {
        try {
            return Integer.parseInt(get(record, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A Date of the record as YYYYMMDD, or "" without a year. */
    private static String date(Map<String, String> record, String key) {
        int year = number(record, key + ".m_nYear");
        return year <= 0 ? "" : String.format(Locale.ROOT, "%04d%02d%02d", year, number(record, key + ".m_nMonth"),
                number(record, key + ".m_nDay"));
    }

    /** A ComplexNumber of the record, by its unit code 1 to 4 scaled with factors[code - 1]. */
    private static String measure(Map<String, String> record, String key, double... factors) {
        int value = number(record, key + ".nNumber");
        int unit = number(record, key + ".nUnit");
        if (value <= 0 || unit < 1 || unit > factors.length) {
            return "";
        }
        return String.format(Locale.ROOT, "%.3f", value * factors[unit - 1]);
    }
}
