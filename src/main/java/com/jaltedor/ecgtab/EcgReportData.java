/*
 * Plain container for one ECG report: patient details, measured intervals and axes, text lines and
 * per-lead records, all held in public fields with no checks. Three fixed-size arrays hold nested
 * records: one interval entry, twelve lead entries and twelve measurement entries. The setters
 * store into those arrays by index and ignore any index at or past the array's size. The String
 * arrays are created with their sizes, but their slots stay null until filled.
 */
package com.jaltedor.ecgtab;

public class EcgReportData {
    public int durationSeconds;
    public int filterMode;
    public String patientId;
    public String patientName;
    public String hospitalName;
    public short flagA;
    public short flagB;
    public int samplingCount;
    /**
     * Each array is allocated with a fixed length and null elements, so writing past that length
     * throws ArrayIndexOutOfBoundsException.
     */
    public String[] textArrayU = new String[3];
    public String[] textArrayV = new String[3];
    public String patientSex;
    public String patientAge;
    public String patientHeight;
    public int valueBa;
    public int valueCa;
    public int valueDa;
    public int valueE;
    public int valueEa;
    public String textFa;
    public int valueG;
    public String textGa;
    public int valueH;
    public String textHa;
    public int valueI;
    public String textIa;
    public String textJ;
    public String textJa;
    public String textK;
    public int valueKa;
    public int valueL;
    public int heartRateValue;
    public int valueM;
    public int valueN;
    public int pAxis;
    public int qrsAxis;
    public int tAxis;
    public int rrInterval;
    public int qrsDuration;
    public int prDuration;
    public int qtDuration;
    public int valueMa;
    public int qtcDuration;
    public int valueO;
    public int valueP;
    public String textQ;
    public String textR;
    public String textS;
    /**
     * Twelve slots, the same count as leadInfos and measureResults.
     */
    public String[] textArrayA = new String[12];
    public short shortX;
    public short shortY;
    public short shortZ;
    public int pageCount;
    public String textW;
    public int valueLa;
    public int valueMa2;
    public int valueNa;
    public int valueOa;
    public int valuePa;
    public int valueQa;
    public int valueRa;
    public int valueSa;
    public int valueTa;
    public String[] textArrayT = new String[8];
    public String conclusionText;
    public String diagnosisText;
    public String remarkText;
    public String deviceSerial;
    public String doctorName;
    public String reportTime;
    public int valueF;
    public String rv5Sv1;
    /**
     * Set by EcgExporter.exportOldXml beside the fields above; the XML writer reads none of them.
     */
    public int notchFilterCode;
    public int highPassFilterCode;
    public int lowPassFilterCode;
    public String ageText;
    public int sexCode;
    public String memoText;
    public String commentText;
    public String noteText;
    public int prInterval;
    public int qrsWidth;
    public int qtInterval;
    public int qtcInterval;
    public int pAxisValue;
    public int heartRate;
    public int qrsAxisValue;
    public int tAxisValue;
    public int rv5Amplitude;
    public int sv1Amplitude;
    public String diagnosisLine;
    /**
     * These sizes must stay equal to the bounds tested in setIntervalInfo, setLeadInfo and
     * setMeasureResult.
     */
    public IntervalInfo[] intervalInfos = new IntervalInfo[1];
    public LeadInfo[] leadInfos = new LeadInfo[12];
    public MeasureResult[] measureResults = new MeasureResult[12];

    static class IntervalInfo {
        public int pStart;
        public int pEnd;
        public int qrsStart;
        public int qrsEnd;
        public int tEnd;
        public int rrInterval;
        public int morph;

    }

    /**
     * Boundaries are shorts, so int values must be cast before they are stored, and values outside
     * -32768..32767 wrap around.
     */
    static class LeadInfo {
        public short pStart;
        public String dataText;
        public short pEnd;
        public short qrsStart;
        public short qrsEnd;
        public short tEnd;

    }

    /**
     * The fields are package-private, so only classes in this package can read or write them.
     */
    static class MeasureResult {
        int amplitudeMv;
        int areaValue;
        int baseline;
        int channelNo;
        String label;
        int leadIndex;
        int maxValue;
        int minValue;
        int noiseLevel;
        int offsetValue;
        int peakPos;
        int sampleNo;
        int startPos;
        int threshold;
        int typeCode;
        int widthMs;
        float scale;
        int extraFlag;
        int endPos;
        int onsetPos;
        int offsetPos;
        int meanValue;
        int countValue;
        int windowStart;
        int slopeValue;
        int windowEnd;
        int gainValue;
    }

    /**
     * Indexes 12 and above are dropped silently; a negative index still throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setLeadInfo(int index, LeadInfo info) {
        if (index >= 12) {
            return;
        }
        this.leadInfos[index] = info;
    }

    public void setIntervalInfo(int index, IntervalInfo info) {
        // Only index 0 is stored, since the array holds a single entry.
        if (index >= 1) {
            return;
        }
        this.intervalInfos[index] = info;
    }

    /**
     * Uses the same bounds as setLeadInfo, and a null result is stored as given.
     */
    public void setMeasureResult(int index, MeasureResult result) {
        if (index >= 12) {
            return;
        }
        this.measureResults[index] = result;
    }
}
