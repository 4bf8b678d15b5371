/*
 * Stand-in for libecg_standard_format, the maker's native file-format library behind
 * com.jaltedor.ecgtab.ECG_StandardFormat (a vendor library that cannot be had). It is this
 * project's own code, written from the callers. It implements the natives that the app calls:
 * GetFileFormatLibVersion, CreateStandardFile, ParseStandardFile, ParsePartJaltedorXML,
 * ModifyPatientInfo, ModifyHospitalInfo, ModifyAnalysisResult, ConverStandardFileFormat,
 * ConverDICMFileFormat and ConverToImageDICMFileFormat. CreateStandardXML, GetBeatInfoSets,
 * GetPatientInfo and GetPacemakerInfo have no caller and are left out.
 *
 * The record (format 1, STANDARD_EM_XML) is a layout of this stand-in's own, not the vendor's:
 *   <?xml version="1.0" encoding="UTF-8"?>
 *   <EcgRecord layout="ecg_standard_format stand-in" version="1">
 *    <GenerateData> an element a field, named by its JNI field name, holding a number, true or
 *      false, or a String's text; an object holds the elements of its fields; an array has
 *      length="n" and n <item> children; a null is null="1" </GenerateData>
 *    <Samples length="leads" count="samples a lead"> a <lead> a lead (I, II, III, aVR, aVL,
 *      aVF, V1..V6), its values in microvolts parted by spaces </Samples>
 *    <Templates length="12" count="m_nDomDataLength"> the median beats, the same way </Templates>
 *   </EcgRecord>
 * A report XML downloaded from the ECG-net server is a record of this layout too (the server
 * hands back the record that was uploaded), so ParsePartJaltedorXML reads it the same way.
 * Reading creates every sub-object, pads m_Result to 10 (null) entries, m_LeadWavePos and
 * m_MeasInfo to 12, m_sUserDefined to 8, and gives "" for a missing String.
 * In the callers' short[] the samples lie as their DataStoreInfo says: store type 1 lead by lead,
 * m_nSize / leads apart; -1 lead by lead, packed; 0 point by point (interleaved).
 *
 * Exports (ConverStandardFileFormat from format 1): 1 a copy of the record; 0 HL7 aECG XML;
 * 2 SCP-ECG 2.0 (sections 0, 1, 2, 3 and 6; the rhythm as first differences in the default Huffman
 * table, at most 20164 samples a lead); 3 BKG, the vendor's format, stood in for by this layout (little-endian):
 *   0 "BKG1"; 4 u16 leads; 6 u16 sample rate in Hz; 8 u32 samples a lead; 12 u16 nanovolts a unit
 *   (1000); 14 u16 year, 16 u8 month, day, hour, minute, second of the acquisition; 21..31 zero;
 *   32 the samples as int16, lead by lead in the order above.
 * 4 DICOM 12-lead ECG waveform. The DICOM work, of ConverDICMFileFormat and
 * ConverToImageDICMFileFormat too, is handed on to the Java class ecgformat.DicomFiles (PixelMed).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define PKG "com/jaltedor/ecgtab/"

/* ---------- growable byte buffer ---------- */

typedef struct { char *p; size_t n, cap; } Buf;

static void buf_put(Buf *b, const void *d, size_t n)
{
    if (b->n + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 4096;
        while (cap < b->n + n + 1)
            cap *= 2;
        b->p = realloc(b->p, cap);
        b->cap = cap;
    }
    memcpy(b->p + b->n, d, n);
    b->n += n;
    b->p[b->n] = 0;
}

static void buf_str(Buf *b, const char *s) { buf_put(b, s, strlen(s)); }
static void buf_cstr(Buf *b, const char *s) { buf_put(b, s, strlen(s) + 1); }

static void buf_printf(Buf *b, const char *fmt, ...)
{
    char *s;
    va_list ap;
    va_start(ap, fmt);
    int n = vasprintf(&s, fmt, ap);
    va_end(ap);
    if (n > 0)
        buf_put(b, s, n);
    free(s);
}

static void buf_u8(Buf *b, int v) { unsigned char c = v; buf_put(b, &c, 1); }
static void buf_u16(Buf *b, int v) { buf_u8(b, v & 0xff); buf_u8(b, (v >> 8) & 0xff); }
static void buf_u32(Buf *b, unsigned v) { buf_u16(b, v & 0xffff); buf_u16(b, v >> 16); }

/* XML text and attribute values: the five special characters and CR as references. */
static void buf_xml(Buf *b, const char *s)
{
    for (; *s; s++) {
        switch (*s) {
        case '&': buf_str(b, "&amp;"); break;
        case '<': buf_str(b, "&lt;"); break;
        case '>': buf_str(b, "&gt;"); break;
        case '"': buf_str(b, "&quot;"); break;
        case '\r': buf_str(b, "&#13;"); break;
        default: buf_put(b, s, 1);
        }
    }
}

static void indent(Buf *b, int depth)
{
    for (int i = 0; i < depth; i++)
        buf_put(b, " ", 1);
}

static int save_file(const char *path, const Buf *b)
{
    FILE *f = fopen(path, "wb");
    if (!f)
        return 0;
    int ok = fwrite(b->p, 1, b->n, f) == b->n;
    return (fclose(f) == 0) && ok;
}

static char *load_file(const char *path, size_t *n)
{
    FILE *f = fopen(path, "rb");
    if (!f)
        return NULL;
    Buf b = {0};
    char tmp[65536];
    size_t k;
    while ((k = fread(tmp, 1, sizeof tmp, f)) > 0)
        buf_put(&b, tmp, k);
    fclose(f);
    if (!b.p)
        buf_put(&b, "", 0);
    *n = b.n;
    return b.p;
}

/* ---------- Java strings as real UTF-8 (JNI's own is modified UTF-8) ---------- */

static char *put_utf8(char *q, unsigned cp)
{
    if (cp < 0x80) {
        *q++ = cp;
    } else if (cp < 0x800) {
        *q++ = 0xc0 | (cp >> 6);
        *q++ = 0x80 | (cp & 0x3f);
    } else if (cp < 0x10000) {
        *q++ = 0xe0 | (cp >> 12);
        *q++ = 0x80 | ((cp >> 6) & 0x3f);
        *q++ = 0x80 | (cp & 0x3f);
    } else {
        *q++ = 0xf0 | (cp >> 18);
        *q++ = 0x80 | ((cp >> 12) & 0x3f);
        *q++ = 0x80 | ((cp >> 6) & 0x3f);
        *q++ = 0x80 | (cp & 0x3f);
    }
    return q;
}

static char *jutf8(JNIEnv *env, jstring s)
{
    if (!s)
        return NULL;
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *c = (*env)->GetStringChars(env, s, NULL);
    char *out = malloc((size_t)n * 3 + 1), *q = out;
    for (jsize i = 0; i < n; i++) {
        unsigned cp = c[i];
        if (cp >= 0xd800 && cp < 0xdc00 && i + 1 < n && c[i + 1] >= 0xdc00 && c[i + 1] < 0xe000)
            cp = 0x10000 + ((cp - 0xd800) << 10) + (c[++i] - 0xdc00);
        q = put_utf8(q, cp);
    }
    *q = 0;
    (*env)->ReleaseStringChars(env, s, c);
    return out;
}

static jstring jstr(JNIEnv *env, const char *s)
{
    size_t n = strlen(s);
    jchar *c = malloc((n + 1) * sizeof(jchar));
    jsize k = 0;
    const unsigned char *p = (const unsigned char *)s;
    while (*p) {
        unsigned cp = *p++;
        int more = cp >= 0xf0 ? 3 : cp >= 0xe0 ? 2 : cp >= 0xc0 ? 1 : 0;
        if (more)
            cp &= 0x3f >> more;
        for (; more && (*p & 0xc0) == 0x80; more--)
            cp = (cp << 6) | (*p++ & 0x3f);
        if (more)
            cp = 0xfffd;
        if (cp >= 0x10000) {
            c[k++] = 0xd800 + ((cp - 0x10000) >> 10);
            c[k++] = 0xdc00 + ((cp - 0x10000) & 0x3ff);
        } else {
            c[k++] = cp;
        }
    }
    jstring r = (*env)->NewString(env, c, k);
    free(c);
    return r;
}

/* ---------- the app's data classes, field by field (their JNI names) ---------- */

enum { T_INT, T_SHORT, T_BOOL, T_STR, T_STRS, T_OBJ, T_OBJS };

typedef struct ClassDesc ClassDesc;
typedef struct {
    const char *name;
    int type;
    const ClassDesc *cls;   /* T_OBJ, T_OBJS */
    int minLen;             /* arrays are read back at least this long */
    int nullItems;          /* array items missing in the file stay null */
} FieldDesc;
struct ClassDesc { const char *name; const FieldDesc *f; };

static const FieldDesc DATE_F[] = {{"m_nYear", T_INT}, {"m_nMonth", T_INT}, {"m_nDay", T_INT}, {0}};
static const ClassDesc DATE_C = {PKG "Date", DATE_F};
static const FieldDesc TIME_F[] = {{"m_nHours", T_INT}, {"m_nMinutes", T_INT}, {"m_nSeconds", T_INT}, {0}};
static const ClassDesc TIME_C = {PKG "Time", TIME_F};
static const FieldDesc DATETIME_F[] = {{"m_Date", T_OBJ, &DATE_C}, {"m_Time", T_OBJ, &TIME_C}, {0}};
static const ClassDesc DATETIME_C = {PKG "DateTime", DATETIME_F};
static const FieldDesc NUMBER_F[] = {{"nNumber", T_INT}, {"nUnit", T_INT}, {0}};
static const ClassDesc NUMBER_C = {PKG "ComplexNumber", NUMBER_F};
static const FieldDesc WAVEPOS_F[] = {{"m_nPEnd", T_SHORT}, {"m_nPStart", T_SHORT}, {"m_nQRSEnd", T_SHORT},
    {"m_nQRSStart", T_SHORT}, {"m_nTEnd", T_SHORT}, {0}};
static const ClassDesc WAVEPOS_C = {PKG "LeadWavePos", WAVEPOS_F};
static const FieldDesc MEAS_F[] = {{"m_nPAmplitude", T_SHORT}, {"m_nPDuration", T_SHORT},
    {"m_nPMorphology", T_SHORT}, {"m_nP2Amplitude", T_SHORT}, {"m_nQRSDuration", T_SHORT},
    {"m_nJAmplitude", T_SHORT}, {"m_nPRInterval", T_SHORT}, {"m_nRecordConditinon", T_SHORT},
    {"m_nIntrinsicoidDeflection", T_SHORT}, {"m_nQAmplitude", T_SHORT}, {"m_nR2Amplitude", T_SHORT},
    {"m_nSAmplitude", T_SHORT}, {"m_nS2Amplitude", T_SHORT}, {"m_nQTInterval", T_SHORT},
    {"m_nSTSlope", T_SHORT}, {"m_sQRSName", T_STR}, {"m_nJST20Amplitude", T_SHORT},
    {"m_nJST60Amplitude", T_SHORT}, {"m_nJST80Amplitude", T_SHORT}, {"m_nJST1_8AveRRInterAmp", T_SHORT},
    {"m_nJST1_16AveRRInterAmp", T_SHORT}, {"m_nTAmplitude", T_SHORT}, {"m_nT2Amplitude", T_SHORT},
    {"m_nRAmplitude", T_SHORT}, {"m_nR2Duration", T_SHORT}, {"m_nSDuration", T_SHORT},
    {"m_nS2Duration", T_SHORT}, {"m_nKDuration", T_SHORT}, {"m_nIDuration", T_SHORT},
    {"m_nTMorphology", T_SHORT}, {"m_nQDuration", T_SHORT}, {"m_nRDuration", T_SHORT}, {0}};
static const ClassDesc MEAS_C = {PKG "LeadMeasInfo", MEAS_F};
static const FieldDesc DIAG_F[] = {{"m_nDiagnosisCode", T_INT}, {"m_sDiagnosisText", T_STR}, {0}};
static const ClassDesc DIAG_C = {PKG "AnalysisDiagnosis", DIAG_F};
static const FieldDesc PARAM_F[] = {{"m_bPExits", T_BOOL}, {"m_nHR", T_SHORT}, {"m_nPAxis", T_SHORT},
    {"m_nQRSAxis", T_SHORT}, {"m_nTAxis", T_SHORT}, {"m_nPRInterval", T_SHORT},
    {"m_nQRSDuration", T_SHORT}, {"m_nQTInterval", T_SHORT}, {"m_nQTcInterval", T_SHORT},
    {"m_nPWidth", T_SHORT}, {"m_nRV5", T_SHORT}, {"m_nSV1", T_SHORT}, {"m_nRV6", T_SHORT},
    {"m_nSV2", T_SHORT}, {"m_nRAVL", T_SHORT}, {"m_nSV3", T_SHORT}, {"m_nCrisisState", T_SHORT}, {0}};
static const ClassDesc PARAM_C = {PKG "AnalysisMeasurements", PARAM_F};
static const FieldDesc DEVICE_F[] = {{"m_nAcquisitionDeviceVer", T_INT}, {"m_nAnalysisLibVer", T_INT},
    {"m_sCustomTagName", T_STR}, {"m_sCustomTagValue", T_STR}, {"m_sDeviceID", T_STR},
    {"m_sManufacturerName", T_STR}, {"m_sModelName", T_STR}, {"m_sProgramVer", T_STR}, {0}};
static const ClassDesc DEVICE_C = {PKG "DeviceInfo", DEVICE_F};
static const FieldDesc FILTER_F[] = {{"m_nEMGType", T_INT}, {"m_nHPType", T_INT}, {"m_nLPType", T_INT},
    {"m_nNotchType", T_INT}, {0}};
static const ClassDesc FILTER_C = {PKG "FilterInfo", FILTER_F};
static const FieldDesc HOSPITAL_F[] = {{"m_sHospitalName", T_STR}, {"m_sDepartment", T_STR},
    {"m_sDiagnoseDoctor", T_STR}, {"m_sJudgeDoctor", T_STR}, {"m_sAuditHospital", T_STR},
    {"m_sAuditBranch", T_STR}, {"m_sAuditDepartment", T_STR}, {"m_sAuditDoctor", T_STR},
    {"m_sCheckBranch", T_STR}, {"m_sCheckDoctor", T_STR}, {"m_AuditDate", T_OBJ, &DATETIME_C},
    {"m_CheckDate", T_OBJ, &DATETIME_C}, {0}};
static const ClassDesc HOSPITAL_C = {PKG "HospitalInfo", HOSPITAL_F};
static const FieldDesc PATIENT_F[] = {{"m_sLName", T_STR}, {"m_sSLName", T_STR}, {"m_sFName", T_STR},
    {"m_sPID", T_STR}, {"m_nRace", T_INT}, {"m_nSex", T_INT}, {"m_Height", T_OBJ, &NUMBER_C},
    {"m_Weight", T_OBJ, &NUMBER_C}, {"m_HighPressure", T_OBJ, &NUMBER_C},
    {"m_LowPressure", T_OBJ, &NUMBER_C}, {"m_Birth", T_OBJ, &DATE_C}, {"m_Age", T_OBJ, &NUMBER_C},
    {"m_sApplyDepartment", T_STR}, {"m_sApplyDoctor", T_STR}, {"m_sApplyHospital", T_STR},
    {"m_bPaid", T_BOOL}, {"m_bUrgent", T_BOOL}, {"m_sOutpatientNumber", T_STR},
    {"m_sHospitalizationNumber", T_STR}, {"m_sExamNumber", T_STR}, {"m_sCheckNumber", T_STR},
    {"m_sApplyBranch", T_STR}, {"m_ApplyDate", T_OBJ, &DATETIME_C}, {"m_sBedNumber", T_STR},
    {"m_sUserDefined", T_STRS, NULL, 8}, {0}};
static const ClassDesc PATIENT_C = {PKG "PatientInformation", PATIENT_F};
static const FieldDesc WAVEFORM_F[] = {{"m_GlobalWavePos", T_OBJ, &WAVEPOS_C},
    {"m_nDomDataLength", T_SHORT}, {"m_nECGDataLength", T_INT}, {"m_nSampleRate", T_SHORT},
    {"m_nLeads", T_INT}, {"m_nSaveSecond", T_INT}, {"m_LeadName", T_STRS},
    {"m_LeadWavePos", T_OBJS, &WAVEPOS_C, 12}, {"m_MeasInfo", T_OBJS, &MEAS_C, 12}, {0}};
static const ClassDesc WAVEFORM_C = {PKG "WaveformDataInfo", WAVEFORM_F};
static const FieldDesc GENERATE_F[] = {{"m_Device", T_OBJ, &DEVICE_C},
    {"m_Minnesota", T_OBJS, &DIAG_C, 0, 1}, {"m_nLeadSystem", T_INT}, {"m_Patient", T_OBJ, &PATIENT_C},
    {"m_Result", T_OBJS, &DIAG_C, 10, 1}, {"m_Waveform", T_OBJ, &WAVEFORM_C},
    {"m_Hospital", T_OBJ, &HOSPITAL_C}, {"m_Filter", T_OBJ, &FILTER_C}, {"m_Param", T_OBJ, &PARAM_C}, {0}};
static const ClassDesc GENERATE_C = {PKG "GenerateData", GENERATE_F};

static const char *sig_of(const FieldDesc *f, char *tmp)
{
    switch (f->type) {
    case T_INT: return "I";
    case T_SHORT: return "S";
    case T_BOOL: return "Z";
    case T_STR: return "Ljava/lang/String;";
    case T_STRS: return "[Ljava/lang/String;";
    case T_OBJ: sprintf(tmp, "L%s;", f->cls->name); return tmp;
    default: sprintf(tmp, "[L%s;", f->cls->name); return tmp;
    }
}

static jfieldID field_id(JNIEnv *env, jobject obj, const FieldDesc *f)
{
    char tmp[128];
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, f->name, sig_of(f, tmp));
    (*env)->DeleteLocalRef(env, cls);
    if (!id)
        (*env)->ExceptionClear(env);
    return id;
}

static const FieldDesc *find_field(const ClassDesc *cd, const char *name)
{
    for (const FieldDesc *f = cd->f; f->name; f++)
        if (!strcmp(f->name, name))
            return f;
    return NULL;
}

static jobject get_obj(JNIEnv *env, jobject obj, const ClassDesc *cd, const char *name)
{
    jfieldID id = obj ? field_id(env, obj, find_field(cd, name)) : NULL;
    return id ? (*env)->GetObjectField(env, obj, id) : NULL;
}

static void set_obj(JNIEnv *env, jobject obj, const ClassDesc *cd, const char *name, jobject v)
{
    jfieldID id = field_id(env, obj, find_field(cd, name));
    if (id)
        (*env)->SetObjectField(env, obj, id, v);
}

static int get_int(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (!id) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return *sig == 'S' ? (*env)->GetShortField(env, obj, id) : (*env)->GetIntField(env, obj, id);
}

/* ---------- object -> record XML ---------- */

static void write_obj(JNIEnv *env, Buf *b, jobject obj, const ClassDesc *cd, int depth);

static void write_value(JNIEnv *env, Buf *b, const char *tag, jobject v, const ClassDesc *cls, int depth)
{
    indent(b, depth);
    if (!v) {
        buf_printf(b, "<%s null=\"1\"/>\n", tag);
    } else if (!cls) {
        char *s = jutf8(env, v);
        buf_printf(b, "<%s>", tag);
        buf_xml(b, s);
        buf_printf(b, "</%s>\n", tag);
        free(s);
    } else {
        buf_printf(b, "<%s>\n", tag);
        write_obj(env, b, v, cls, depth + 1);
        indent(b, depth);
        buf_printf(b, "</%s>\n", tag);
    }
}

static void write_obj(JNIEnv *env, Buf *b, jobject obj, const ClassDesc *cd, int depth)
{
    for (const FieldDesc *f = cd->f; f->name; f++) {
        jfieldID id = field_id(env, obj, f);
        if (!id)
            continue;
        if (f->type == T_INT || f->type == T_SHORT || f->type == T_BOOL) {
            indent(b, depth);
            if (f->type == T_BOOL)
                buf_printf(b, "<%s>%s</%s>\n", f->name, (*env)->GetBooleanField(env, obj, id) ? "true" : "false", f->name);
            else
                buf_printf(b, "<%s>%d</%s>\n", f->name, f->type == T_INT ? (*env)->GetIntField(env, obj, id)
                           : (*env)->GetShortField(env, obj, id), f->name);
            continue;
        }
        jobject v = (*env)->GetObjectField(env, obj, id);
        if (f->type == T_STR || f->type == T_OBJ || !v) {
            write_value(env, b, f->name, v, f->type == T_OBJ ? f->cls : NULL, depth);
        } else {
            jsize n = (*env)->GetArrayLength(env, v);
            indent(b, depth);
            buf_printf(b, "<%s length=\"%d\">\n", f->name, (int)n);
            for (jsize i = 0; i < n; i++) {
                jobject e = (*env)->GetObjectArrayElement(env, v, i);
                write_value(env, b, "item", e, f->type == T_OBJS ? f->cls : NULL, depth + 1);
                (*env)->DeleteLocalRef(env, e);
            }
            indent(b, depth);
            buf_printf(b, "</%s>\n", f->name);
        }
        (*env)->DeleteLocalRef(env, v);
    }
}

/* ---------- record XML -> path/value pairs ---------- */

/*
 * Paths name the elements below the root: "GenerateData.m_Patient.m_sFName", array items by
 * index ("GenerateData.m_Result.0"), attributes after '@' ("Samples@count"). An element that is
 * not null="1" has a pair; a leaf's value is its text.
 */
typedef struct { char *k, *v; } Pair;
typedef struct { Pair *p; int n, cap; } Rec;

static int rec_add(Rec *r, char *k, char *v)
{
    if (r->n == r->cap) {
        r->cap = r->cap ? r->cap * 2 : 256;
        r->p = realloc(r->p, r->cap * sizeof(Pair));
    }
    r->p[r->n].k = k;
    r->p[r->n].v = v;
    return r->n++;
}

static const char *rec_get(const Rec *r, const char *k)
{
    for (int i = 0; i < r->n; i++)
        if (!strcmp(r->p[i].k, k))
            return r->p[i].v;
    return NULL;
}

static void rec_free(Rec *r)
{
    for (int i = 0; i < r->n; i++) {
        free(r->p[i].k);
        free(r->p[i].v);
    }
    free(r->p);
    memset(r, 0, sizeof *r);
}

static char *xml_unescape(const char *s, size_t n)
{
    char *out = malloc(n + 1), *q = out;
    for (size_t i = 0; i < n;) {
        const char *semi = s[i] == '&' ? memchr(s + i, ';', n - i) : NULL;
        if (semi) {
            const char *e = s + i + 1;
            size_t len = semi - e;
            if (len == 2 && !memcmp(e, "lt", 2)) *q++ = '<';
            else if (len == 2 && !memcmp(e, "gt", 2)) *q++ = '>';
            else if (len == 3 && !memcmp(e, "amp", 3)) *q++ = '&';
            else if (len == 4 && !memcmp(e, "quot", 4)) *q++ = '"';
            else if (len == 4 && !memcmp(e, "apos", 4)) *q++ = '\'';
            else if (len > 1 && *e == '#') q = put_utf8(q, e[1] == 'x' ? strtoul(e + 2, NULL, 16) : strtoul(e + 1, NULL, 10));
            else semi = NULL;
            if (semi) {
                i = semi - s + 1;
                continue;
            }
        }
        *q++ = s[i++];
    }
    *q = 0;
    return out;
}

typedef struct { char *path; int array, next, pair, child; const char *content; } Frame;

static int parse_xml(const char *s, size_t n, Rec *r)
{
    Frame st[32];
    int depth = 0, root = 0;
    const char *p = s, *end = s + n;
    while ((p = memchr(p, '<', end - p)) != NULL) {
        const char *lt = p;
        if (p[1] == '?' || p[1] == '!') {
            const char *close = p[1] == '?' ? "?>" : !strncmp(p, "<!--", 4) ? "-->" : ">";
            p = memmem(p, end - p, close, strlen(close));
            if (!p)
                goto fail;
            p += strlen(close);
            continue;
        }
        if (p[1] == '/') {
            if (depth == 0)
                goto fail;
            Frame *f = &st[--depth];
            if (!f->child && f->pair >= 0) {
                free(r->p[f->pair].v);
                r->p[f->pair].v = xml_unescape(f->content, lt - f->content);
            }
            free(f->path);
            p = memchr(p, '>', end - p);
            if (!p)
                goto fail;
            p++;
            continue;
        }
        const char *name = ++p;
        while (p < end && !strchr(" \t\r\n/>", *p))
            p++;
        int nameLen = p - name;
        char *path;
        if (depth == 0) {
            if (root || nameLen != 9 || memcmp(name, "EcgRecord", 9))
                goto fail;
            root = 1;
            path = strdup("");
        } else {
            Frame *up = &st[depth - 1];
            const char *dot = *up->path ? "." : "";
            up->child = 1;
            if (up->array)
                asprintf(&path, "%s%s%d", up->path, dot, up->next++);
            else
                asprintf(&path, "%s%s%.*s", up->path, dot, nameLen, name);
        }
        int isNull = 0, isArray = 0;
        for (;;) {
            while (p < end && strchr(" \t\r\n", *p))
                p++;
            if (p >= end || *p == '/' || *p == '>')
                break;
            const char *an = p;
            while (p < end && *p != '=')
                p++;
            if (p + 1 >= end || (p[1] != '"' && p[1] != '\'')) {
                free(path);
                goto fail;
            }
            int anLen = p - an;
            const char *av = p + 2, *ae = memchr(av, p[1], end - av);
            if (!ae) {
                free(path);
                goto fail;
            }
            char *key, *val = xml_unescape(av, ae - av);
            isNull |= anLen == 4 && !memcmp(an, "null", 4) && !strcmp(val, "1");
            isArray |= anLen == 6 && !memcmp(an, "length", 6);
            asprintf(&key, "%s@%.*s", path, anLen, an);
            rec_add(r, key, val);
            p = ae + 1;
        }
        if (p >= end) {
            free(path);
            goto fail;
        }
        int pair = isNull ? -1 : rec_add(r, strdup(path), strdup(""));
        if (*p == '/') {
            free(path);
            p = memchr(p, '>', end - p);
            if (!p)
                goto fail;
            p++;
            continue;
        }
        p++;
        if (depth == 32) {
            free(path);
            goto fail;
        }
        st[depth++] = (Frame){path, isArray, 0, pair, 0, p};
    }
    if (root && depth == 0)
        return 1;
fail:
    while (depth > 0)
        free(st[--depth].path);
    return 0;
}

/* ---------- pairs -> the app's objects ---------- */

static jobject build_obj(JNIEnv *env, const Rec *r, const char *path, const ClassDesc *cd)
{
    jclass cls = (*env)->FindClass(env, cd->name);
    if (!cls)
        return NULL;
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->DeleteLocalRef(env, cls);
    if (!obj)
        return NULL;
    for (const FieldDesc *f = cd->f; f->name; f++) {
        jfieldID id = field_id(env, obj, f);
        if (!id)
            continue;
        char key[256], sub[300];
        snprintf(key, sizeof key, "%s.%s", path, f->name);
        const char *v = rec_get(r, key);
        switch (f->type) {
        case T_INT: (*env)->SetIntField(env, obj, id, v ? atoi(v) : 0); break;
        case T_SHORT: (*env)->SetShortField(env, obj, id, v ? atoi(v) : 0); break;
        case T_BOOL: (*env)->SetBooleanField(env, obj, id, v && (!strcmp(v, "true") || !strcmp(v, "1"))); break;
        case T_STR: {
            jstring s = jstr(env, v ? v : "");
            (*env)->SetObjectField(env, obj, id, s);
            (*env)->DeleteLocalRef(env, s);
            break;
        }
        case T_OBJ: {
            jobject o = build_obj(env, r, key, f->cls);
            (*env)->SetObjectField(env, obj, id, o);
            (*env)->DeleteLocalRef(env, o);
            break;
        }
        default: {
            snprintf(sub, sizeof sub, "%s@length", key);
            const char *ln = rec_get(r, sub);
            int n = ln ? atoi(ln) : 0, len = n > f->minLen ? n : f->minLen;
            jclass ec = (*env)->FindClass(env, f->type == T_STRS ? "java/lang/String" : f->cls->name);
            jobjectArray arr = (*env)->NewObjectArray(env, len, ec, NULL);
            (*env)->DeleteLocalRef(env, ec);
            for (int i = 0; i < len; i++) {
                snprintf(sub, sizeof sub, "%s.%d", key, i);
                const char *iv = rec_get(r, sub);
                if (f->nullItems && !iv)
                    continue;
                jobject e = f->type == T_STRS ? jstr(env, iv ? iv : "") : build_obj(env, r, sub, f->cls);
                (*env)->SetObjectArrayElement(env, arr, i, e);
                (*env)->DeleteLocalRef(env, e);
            }
            (*env)->SetObjectField(env, obj, id, arr);
            (*env)->DeleteLocalRef(env, arr);
        }
        }
    }
    return obj;
}

/* ---------- samples: the callers' buffers <-> lead-major arrays ---------- */

typedef struct { int leads, count; short *d; } Wave;

/* Index of sample i of lead k in a buffer laid out as info says, or -1 past the store. */
static long store_index(int type, int begin, int size, int leads, int count, int k, int i)
{
    if (type == 0)
        return begin + (long)i * leads + k;
    int stride = type == -1 ? count : size / leads;
    return i < stride ? begin + (long)k * stride + i : -1;
}

static void store_info(JNIEnv *env, jobject info, int *begin, int *size, int *type)
{
    *begin = get_int(env, info, "m_nBegin", "I");
    *size = get_int(env, info, "m_nSize", "I");
    *type = get_int(env, info, "m_nStoreType", "I");
}

static void wave_get(JNIEnv *env, jshortArray arr, jobject info, int leads, int count, Wave *w)
{
    memset(w, 0, sizeof *w);
    if (!arr || !info || leads <= 0 || count <= 0)
        return;
    int begin, size, type;
    store_info(env, info, &begin, &size, &type);
    if (type != 0 && type != -1 && count > size / leads)
        count = size / leads;
    if (count <= 0)
        return;
    jsize len = (*env)->GetArrayLength(env, arr);
    jshort *a = (*env)->GetShortArrayElements(env, arr, NULL);
    w->leads = leads;
    w->count = count;
    w->d = calloc((size_t)leads * count, sizeof(short));
    for (int k = 0; k < leads; k++)
        for (int i = 0; i < count; i++) {
            long at = store_index(type, begin, size, leads, count, k, i);
            if (at >= 0 && at < len)
                w->d[(long)k * count + i] = a[at];
        }
    (*env)->ReleaseShortArrayElements(env, arr, a, JNI_ABORT);
}

static void wave_put(JNIEnv *env, jshortArray arr, jobject info, const Wave *w)
{
    if (!arr || !info || !w->d)
        return;
    int begin, size, type;
    store_info(env, info, &begin, &size, &type);
    jsize len = (*env)->GetArrayLength(env, arr);
    jshort *a = (*env)->GetShortArrayElements(env, arr, NULL);
    for (int k = 0; k < w->leads; k++)
        for (int i = 0; i < w->count; i++) {
            long at = store_index(type, begin, size, w->leads, w->count, k, i);
            if (at >= 0 && at < len)
                a[at] = w->d[(long)k * w->count + i];
        }
    (*env)->ReleaseShortArrayElements(env, arr, a, 0);
}

static void wave_write(Buf *b, const char *name, const Wave *w)
{
    buf_printf(b, " <%s length=\"%d\" count=\"%d\">\n", name, w->leads, w->count);
    for (int k = 0; k < w->leads; k++) {
        buf_str(b, "  <lead>");
        for (int i = 0; i < w->count; i++) {
            char num[16];
            int n = snprintf(num, sizeof num, i ? " %d" : "%d", w->d[(long)k * w->count + i]);
            buf_put(b, num, n);
        }
        buf_str(b, "</lead>\n");
    }
    buf_printf(b, " </%s>\n", name);
}

static void wave_read(const Rec *r, const char *name, Wave *w)
{
    char key[64];
    memset(w, 0, sizeof *w);
    snprintf(key, sizeof key, "%s@length", name);
    const char *v = rec_get(r, key);
    int leads = v ? atoi(v) : 0;
    snprintf(key, sizeof key, "%s@count", name);
    v = rec_get(r, key);
    int count = v ? atoi(v) : 0;
    if (leads <= 0 || count <= 0)
        return;
    w->leads = leads;
    w->count = count;
    w->d = calloc((size_t)leads * count, sizeof(short));
    for (int k = 0; k < leads; k++) {
        snprintf(key, sizeof key, "%s.%d", name, k);
        const char *s = rec_get(r, key);
        for (int i = 0; s && i < count; i++) {
            char *e;
            long x = strtol(s, &e, 10);
            if (e == s)
                break;
            w->d[(long)k * count + i] = (short)x;
            s = e;
        }
    }
}

/* ---------- the record file ---------- */

static int record_write(JNIEnv *env, const char *path, jobject gd, const Wave *s, const Wave *t)
{
    Buf b = {0};
    buf_str(&b, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                "<EcgRecord layout=\"ecg_standard_format stand-in\" version=\"1\">\n <GenerateData>\n");
    write_obj(env, &b, gd, &GENERATE_C, 2);
    buf_str(&b, " </GenerateData>\n");
    wave_write(&b, "Samples", s);
    wave_write(&b, "Templates", t);
    buf_str(&b, "</EcgRecord>\n");
    int ok = save_file(path, &b);
    free(b.p);
    return ok;
}

static int record_read(const char *path, Rec *r, Wave *s, Wave *t)
{
    size_t n;
    char *text = load_file(path, &n);
    memset(r, 0, sizeof *r);
    memset(s, 0, sizeof *s);
    memset(t, 0, sizeof *t);
    int ok = text && parse_xml(text, n, r) && rec_get(r, "GenerateData");
    free(text);
    if (!ok) {
        rec_free(r);
        return 0;
    }
    wave_read(r, "Samples", s);
    wave_read(r, "Templates", t);
    return 1;
}

static void record_free(Rec *r, Wave *s, Wave *t)
{
    rec_free(r);
    free(s->d);
    free(t->d);
}

JNIEXPORT jint JNICALL Java_com_jaltedor_ecgtab_ECG_1StandardFormat_GetFileFormatLibVersion(JNIEnv *env, jclass c)
{
    return 1;
}

JNIEXPORT jboolean JNICALL Java_com_jaltedor_ecgtab_ECG_1StandardFormat_CreateStandardFile(JNIEnv *env, jclass c,
        jint format, jstring filePath, jobject gd, jobject dataInfo, jshortArray data, jobject dataInfo1,
        jshortArray data1, jboolean disLead)
{
    if (format != 1 || !filePath || !gd)
        return JNI_FALSE;
    jobject wf = get_obj(env, gd, &GENERATE_C, "m_Waveform");
    int leads = 0, count = 0, dom = 0;
    if (wf) {
        leads = get_int(env, wf, "m_nLeads", "I");
        count = get_int(env, wf, "m_nECGDataLength", "I");
        if (count <= 0)
            count = get_int(env, wf, "m_nSaveSecond", "I") * get_int(env, wf, "m_nSampleRate", "S");
        dom = get_int(env, wf, "m_nDomDataLength", "S");
    }
    Wave s, t;
    wave_get(env, data, dataInfo, leads, count, &s);
    wave_get(env, data1, dataInfo1, 12, dom, &t);
    char *path = jutf8(env, filePath);
    int ok = record_write(env, path, gd, &s, &t);
    free(path);
    free(s.d);
    free(t.d);
    return ok;
}

static jobject parse(JNIEnv *env, jstring filePath, jobject dataInfo, jshortArray data, jobject dataInfo1,
        jshortArray data1)
{
    Rec r;
    Wave s, t;
    char *path = jutf8(env, filePath);
    jobject gd = NULL;
    if (path && record_read(path, &r, &s, &t)) {
        gd = build_obj(env, &r, "GenerateData", &GENERATE_C);
        if (gd) {
            wave_put(env, data, dataInfo, &s);
            wave_put(env, data1, dataInfo1, &t);
        }
        record_free(&r, &s, &t);
    }
    free(path);
    return gd;
}

JNIEXPORT jobject JNICALL Java_com_jaltedor_ecgtab_ECG_1StandardFormat_ParseStandardFile(JNIEnv *env, jclass c,
        jint format, jstring filePath, jobject dataInfo, jshortArray data, jobject dataInfo1,
        jshortArray data1, jboolean disLead)
{
    return format == 1 ? parse(env, filePath, dataInfo, data, dataInfo1, data1) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_jaltedor_ecgtab_ECG_1StandardFormat_ParsePartJaltedorXML(JNIEnv *env, jclass c,
        jstring filePath)
{
    return parse(env, filePath, NULL, NULL, NULL, NULL);
}

/* ---------- read-modify-write ---------- */

typedef void (*Edit)(JNIEnv *env, jobject gd, const jobject *args, int n);

static jboolean modify(JNIEnv *env, jstring filePath, Edit edit, const jobject *args, int n)
{
    Rec r;
    Wave s, t;
    char *path = jutf8(env, filePath);
    int ok = 0;
    if (path && record_read(path, &r, &s, &t)) {
        jobject gd = build_obj(env, &r, "GenerateData", &GENERATE_C);
        if (gd) {
            edit(env, gd, args, n);
            ok = record_write(env, path, gd, &s, &t);
        }
        record_free(&r, &s, &t);
    }
    free(path);
    return ok;
}

static void edit_patient(JNIEnv *env, jobject gd, const jobject *args, int n)
{
    if (args[0])
        set_obj(env, gd, &GENERATE_C, "m_Patient", args[0]);
}

/* Hospital fields given as null or "none", and dates of year 0, keep what the file holds. */
static void merge_hospital(JNIEnv *env, jobject dst, jobject src)
{
    for (const FieldDesc *f = HOSPITAL_F; f->name; f++) {
        jobject v = get_obj(env, src, &HOSPITAL_C, f->name);
        int keep = !v;
        if (v && f->type == T_STR) {
            char *s = jutf8(env, v);
            keep = !strcmp(s, "none");
            free(s);
        } else if (v) {
            jobject date = get_obj(env, v, &DATETIME_C, "m_Date");
            keep = !date || !get_int(env, date, "m_nYear", "I");
        }
        if (!keep)
            set_obj(env, dst, &HOSPITAL_C, f->name, v);
    }
}

static void edit_hospital(JNIEnv *env, jobject gd, const jobject *args, int n)
{
    if (args[0])
        merge_hospital(env, get_obj(env, gd, &GENERATE_C, "m_Hospital"), args[0]);
}

/* args: diagnoses, measurements, waveform, hospital; n: the number of diagnoses to keep. */
static void edit_analysis(JNIEnv *env, jobject gd, const jobject *args, int n)
{
    if (args[0]) {
        jsize len = (*env)->GetArrayLength(env, args[0]);
        if (n > len)
            n = len;
        if (n < 0)
            n = 0;
        jclass dc = (*env)->FindClass(env, DIAG_C.name);
        jobjectArray res = (*env)->NewObjectArray(env, n, dc, NULL);
        for (int i = 0; i < n; i++)
            (*env)->SetObjectArrayElement(env, res, i, (*env)->GetObjectArrayElement(env, args[0], i));
        set_obj(env, gd, &GENERATE_C, "m_Result", res);
    }
    if (args[1])
        set_obj(env, gd, &GENERATE_C, "m_Param", args[1]);
    if (args[2])
        set_obj(env, gd, &GENERATE_C, "m_Waveform", args[2]);
    if (args[3])
        merge_hospital(env, get_obj(env, gd, &GENERATE_C, "m_Hospital"), args[3]);
}

JNIEXPORT jboolean JNICALL Java_com_jaltedor_ecgtab_ECG_1StandardFormat_ModifyPatientInfo(JNIEnv *env, jclass c,
        jstring filePath, jobject patientInfo)
{
    return modify(env, filePath, edit_patient, &patientInfo, 1);
}

JNIEXPORT jboolean JNICALL Java_com_jaltedor_ecgtab_ECG_1StandardFormat_ModifyHospitalInfo(JNIEnv *env, jclass c,
        jstring filePath, jobject hospitalInfo)
{
    return modify(env, filePath, edit_hospital, &hospitalInfo, 1);
}

JNIEXPORT jboolean JNICALL Java_com_jaltedor_ecgtab_ECG_1StandardFormat_ModifyAnalysisResult(JNIEnv *env, jclass c,
        jstring filePath, jobjectArray analysisDiag, jint nDiagNumber, jobject measure, jobject waveInfo,
        jboolean has40stand, jobject hospitalInfo)
{
    jobject args[4] = {analysisDiag, measure, waveInfo, hospitalInfo};
    return modify(env, filePath, edit_analysis, args, nDiagNumber);
}

/* ---------- exports ---------- */

static const char *MDC_LEAD[12] = {"I", "II", "III", "AVR", "AVL", "AVF", "V1", "V2", "V3", "V4", "V5", "V6"};
static const int SCP_LEAD[12] = {1, 2, 61, 62, 63, 64, 3, 4, 5, 6, 7, 8};

/* A GenerateData field of the record by its path below GenerateData, "" or 0 when missing. */
static const char *gs(const Rec *r, const char *key)
{
    char k[256];
    snprintf(k, sizeof k, "GenerateData.%s", key);
    const char *v = rec_get(r, k);
    return v ? v : "";
}

static int gi(const Rec *r, const char *key) { return atoi(gs(r, key)); }

static int rate_of(const Rec *r)
{
    int rate = gi(r, "m_Waveform.m_nSampleRate");
    return rate > 0 ? rate : 500;
}

static int leads_of(const Wave *s) { return s->leads < 12 ? s->leads : 12; }

/* The acquisition time (m_Hospital.m_CheckDate), moved on by seconds, as YYYYMMDDhhmmss. */
static void check_time(const Rec *r, long seconds, char *out)
{
    struct tm tm = {0};
    tm.tm_year = gi(r, "m_Hospital.m_CheckDate.m_Date.m_nYear") - 1900;
    tm.tm_mon = gi(r, "m_Hospital.m_CheckDate.m_Date.m_nMonth") - 1;
    tm.tm_mday = gi(r, "m_Hospital.m_CheckDate.m_Date.m_nDay");
    tm.tm_hour = gi(r, "m_Hospital.m_CheckDate.m_Time.m_nHours");
    tm.tm_min = gi(r, "m_Hospital.m_CheckDate.m_Time.m_nMinutes");
    tm.tm_sec = gi(r, "m_Hospital.m_CheckDate.m_Time.m_nSeconds");
    time_t t = timegm(&tm) + seconds;
    gmtime_r(&t, &tm);
    strftime(out, 16, "%Y%m%d%H%M%S", &tm);
}

static int copy_file(const char *in, const char *out)
{
    if (!strcmp(in, out))
        return 1;
    size_t n;
    char *d = load_file(in, &n);
    if (!d)
        return 0;
    Buf b = {d, n, n + 1};
    int ok = save_file(out, &b);
    free(d);
    return ok;
}

static void aecg_value(Buf *b, const char *code, int value, const char *unit)
{
    buf_printf(b, "   <component><annotation><code code=\"%s\" codeSystem=\"2.16.840.1.113883.6.24\"/>"
               "<value xsi:type=\"PQ\" value=\"%d\" unit=\"%s\"/></annotation></component>\n", code, value, unit);
}

/* HL7 v3 annotated ECG (aECG), the FDA's XML: the patient, the rhythm and the measurements. */
static int write_aecg(const char *out, const Rec *r, const Wave *s)
{
    Buf b = {0};
    char start[16], stop[16], uuid[40];
    int rate = rate_of(r), sex = gi(r, "m_Patient.m_nSex");
    unsigned char u[16];
    FILE *rnd = fopen("/dev/urandom", "rb");
    if (!rnd || fread(u, 1, 16, rnd) != 16)
        for (int i = 0; i < 16; i++)
            u[i] = rand();
    if (rnd)
        fclose(rnd);
    u[6] = (u[6] & 0x0f) | 0x40;
    u[8] = (u[8] & 0x3f) | 0x80;
    snprintf(uuid, sizeof uuid, "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
             u[0], u[1], u[2], u[3], u[4], u[5], u[6], u[7], u[8], u[9], u[10], u[11], u[12], u[13], u[14], u[15]);
    check_time(r, 0, start);
    check_time(r, s->count / rate, stop);
    buf_printf(&b, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
               "<AnnotatedECG xmlns=\"urn:hl7-org:v3\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
               " classCode=\"OBS\" moodCode=\"EVN\">\n"
               " <id root=\"%s\"/>\n"
               " <code code=\"93000\" codeSystem=\"2.16.840.1.113883.6.12\" codeSystemName=\"CPT-4\"/>\n"
               " <effectiveTime><low value=\"%s\" inclusive=\"true\"/><high value=\"%s\" inclusive=\"false\"/></effectiveTime>\n"
               " <componentOf><timepointEvent><componentOf><subjectAssignment>\n"
               "  <subject><trialSubject>\n   <id extension=\"", uuid, start, stop);
    buf_xml(&b, gs(r, "m_Patient.m_sPID"));
    buf_str(&b, "\"/>\n   <subjectDemographicPerson>\n    <name>");
    if (*gs(r, "m_Patient.m_sLName")) {
        buf_str(&b, "<family>");
        buf_xml(&b, gs(r, "m_Patient.m_sLName"));
        buf_str(&b, "</family><given>");
        buf_xml(&b, gs(r, "m_Patient.m_sFName"));
        buf_str(&b, "</given>");
    } else {
        buf_xml(&b, gs(r, "m_Patient.m_sFName"));
    }
    buf_printf(&b, "</name>\n    <administrativeGenderCode code=\"%s\" codeSystem=\"2.16.840.1.113883.5.1\"/>\n",
               sex == 0 ? "M" : sex == 1 ? "F" : "UN");
    if (gi(r, "m_Patient.m_Birth.m_nYear") > 0)
        buf_printf(&b, "    <birthTime value=\"%04d%02d%02d\"/>\n", gi(r, "m_Patient.m_Birth.m_nYear"),
                   gi(r, "m_Patient.m_Birth.m_nMonth"), gi(r, "m_Patient.m_Birth.m_nDay"));
    buf_str(&b, "   </subjectDemographicPerson>\n  </trialSubject></subject>\n"
                "  <componentOf><clinicalTrial><id extension=\"");
    buf_xml(&b, gs(r, "m_Hospital.m_sHospitalName"));
    buf_printf(&b, "\"/></clinicalTrial></componentOf>\n"
               " </subjectAssignment></componentOf></timepointEvent></componentOf>\n"
               " <component><series>\n"
               "  <code code=\"RHYTHM\" codeSystem=\"2.16.840.1.113883.5.4\"/>\n"
               "  <effectiveTime><low value=\"%s\" inclusive=\"true\"/><high value=\"%s\" inclusive=\"false\"/></effectiveTime>\n"
               "  <author><seriesAuthor><manufacturedSeriesDevice><id extension=\"", start, stop);
    buf_xml(&b, gs(r, "m_Device.m_sDeviceID"));
    buf_str(&b, "\"/><manufacturerModelName>");
    buf_xml(&b, gs(r, "m_Device.m_sModelName"));
    buf_str(&b, "</manufacturerModelName></manufacturedSeriesDevice><manufacturerOrganization><name>");
    buf_xml(&b, gs(r, "m_Device.m_sManufacturerName"));
    buf_printf(&b, "</name></manufacturerOrganization></seriesAuthor></author>\n"
               "  <component><sequenceSet>\n"
               "   <component><sequence><code code=\"TIME_ABSOLUTE\" codeSystem=\"2.16.840.1.113883.5.4\"/>"
               "<value xsi:type=\"GLIST_TS\"><head value=\"%s.000\" unit=\"s\"/><increment value=\"%g\" unit=\"s\"/></value>"
               "</sequence></component>\n", start, 1.0 / rate);
    for (int k = 0; k < leads_of(s); k++) {
        buf_printf(&b, "   <component><sequence><code code=\"MDC_ECG_LEAD_%s\" codeSystem=\"2.16.840.1.113883.6.24\"/>"
                   "<value xsi:type=\"SLIST_PQ\"><origin value=\"0\" unit=\"uV\"/><scale value=\"1\" unit=\"uV\"/><digits>",
                   MDC_LEAD[k]);
        for (int i = 0; i < s->count; i++)
            buf_printf(&b, i ? " %d" : "%d", s->d[(long)k * s->count + i]);
        buf_str(&b, "</digits></value></sequence></component>\n");
    }
    buf_str(&b, "  </sequenceSet></component>\n  <subjectOf><annotationSet>\n");
    aecg_value(&b, "MDC_ECG_HEART_RATE", gi(r, "m_Param.m_nHR"), "bpm");
    aecg_value(&b, "MDC_ECG_TIME_PD_PR", gi(r, "m_Param.m_nPRInterval"), "ms");
    aecg_value(&b, "MDC_ECG_TIME_PD_QRS", gi(r, "m_Param.m_nQRSDuration"), "ms");
    aecg_value(&b, "MDC_ECG_TIME_PD_QT", gi(r, "m_Param.m_nQTInterval"), "ms");
    aecg_value(&b, "MDC_ECG_TIME_PD_QTc", gi(r, "m_Param.m_nQTcInterval"), "ms");
    aecg_value(&b, "MDC_ECG_ANGLE_P_FRONT", gi(r, "m_Param.m_nPAxis"), "deg");
    aecg_value(&b, "MDC_ECG_ANGLE_QRS_FRONT", gi(r, "m_Param.m_nQRSAxis"), "deg");
    aecg_value(&b, "MDC_ECG_ANGLE_T_FRONT", gi(r, "m_Param.m_nTAxis"), "deg");
    for (int i = 0; i < gi(r, "m_Result@length"); i++) {
        char key[64];
        snprintf(key, sizeof key, "m_Result.%d.m_sDiagnosisText", i);
        if (!*gs(r, key))
            continue;
        buf_str(&b, "   <component><annotation><code code=\"MDC_ECG_INTERPRETATION_STATEMENT\" "
                    "codeSystem=\"2.16.840.1.113883.6.24\"/><value xsi:type=\"ST\">");
        buf_xml(&b, gs(r, key));
        buf_str(&b, "</value></annotation></component>\n");
    }
    buf_str(&b, "  </annotationSet></subjectOf>\n </series></component>\n</AnnotatedECG>\n");
    int ok = save_file(out, &b);
    free(b.p);
    return ok;
}

/* CRC-CCITT (polynomial 0x1021, start 0xFFFF), as SCP-ECG uses it. */
static unsigned crc_ccitt(const unsigned char *p, size_t n)
{
    unsigned crc = 0xffff;
    while (n--) {
        crc ^= (unsigned)*p++ << 8;
        for (int i = 0; i < 8; i++)
            crc = (crc & 0x8000 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xffff;
    }
    return crc;
}

static size_t scp_length(const Buf *data) { return 16 + data->n + (data->n & 1); }

static void scp_section(Buf *out, int id, const Buf *data)
{
    size_t at = out->n;
    buf_u16(out, 0);
    buf_u16(out, id);
    buf_u32(out, scp_length(data));
    buf_u8(out, 20);
    buf_u8(out, 20);
    buf_put(out, id == 0 ? "SCPECG" : "\0\0\0\0\0\0", 6);
    buf_put(out, data->p, data->n);
    if (data->n & 1)
        buf_u8(out, 0);
    unsigned crc = crc_ccitt((unsigned char *)out->p + at + 2, out->n - at - 2);
    out->p[at] = crc & 0xff;
    out->p[at + 1] = crc >> 8;
}

static void scp_tag(Buf *b, int tag, const void *v, int n)
{
    buf_u8(b, tag);
    buf_u16(b, n);
    buf_put(b, v, n);
}

static void scp_text(Buf *b, int tag, const char *s)
{
    if (*s)
        scp_tag(b, tag, s, strlen(s) + 1);
}

static void scp_number(Buf *b, int tag, const Rec *r, const char *key, int withUnit)
{
    char k[64];
    snprintf(k, sizeof k, "%s.nNumber", key);
    int v = gi(r, k);
    snprintf(k, sizeof k, "%s.nUnit", key);
    unsigned char d[3] = {v & 0xff, (v >> 8) & 0xff, gi(r, k)};
    if (v > 0)
        scp_tag(b, tag, d, withUnit ? 3 : 2);
}

/* Bits, most significant first, for Huffman-coded SCP-ECG data. */
typedef struct { Buf *b; unsigned acc; int n; } Bits;

static void put_bits(Bits *w, unsigned v, int n)
{
    while (n--) {
        w->acc = (w->acc << 1) | ((v >> n) & 1);
        if (++w->n == 8) {
            buf_u8(w->b, w->acc);
            w->acc = w->n = 0;
        }
    }
}

/* One value in SCP-ECG's default Huffman table: 0 is "0"; 1..8 are |v| ones, a zero and the
 * sign; else nine ones and a zero before 8 bits, or ten ones before 16 bits. */
static void put_default_huffman(Bits *w, int v)
{
    int a = v < 0 ? -v : v;
    if (a <= 8) {
        put_bits(w, 0x3ff, a);
        put_bits(w, v < 0, a ? 2 : 1);
    } else if (v >= -128 && v <= 127) {
        put_bits(w, 0x3fe, 10);
        put_bits(w, v & 0xff, 8);
    } else {
        put_bits(w, 0x3ff, 10);
        put_bits(w, v & 0xffff, 16);
    }
}

/* SCP-ECG 2.0: header (section 1), the default Huffman table (2), lead definition (3) and the
 * rhythm data (6), first differences, Huffman coded. */
static int write_scp(const char *out, const Rec *r, const Wave *s)
{
    Buf s1 = {0}, s2 = {0}, s3 = {0}, s6 = {0}, t = {0}, s0 = {0}, rec = {0}, lead[12] = {{0}};
    /* a lead's byte count is a u16: 20164 samples fit even at 26 bits each */
    int leads = leads_of(s), count = s->count < 20164 ? s->count : 20164, rate = rate_of(r);
    int sex = gi(r, "m_Patient.m_nSex"), race = gi(r, "m_Patient.m_nRace");
    /* the app keeps the whole name in m_sFName; it is the last name unless m_sLName is given */
    int hasLast = *gs(r, "m_Patient.m_sLName");
    scp_text(&s1, 0, gs(r, hasLast ? "m_Patient.m_sLName" : "m_Patient.m_sFName"));
    if (hasLast)
        scp_text(&s1, 1, gs(r, "m_Patient.m_sFName"));
    scp_tag(&s1, 2, gs(r, "m_Patient.m_sPID"), strlen(gs(r, "m_Patient.m_sPID")) + 1);
    scp_number(&s1, 4, r, "m_Patient.m_Age", 1);
    int y = gi(r, "m_Patient.m_Birth.m_nYear");
    unsigned char birth[4] = {y & 0xff, y >> 8, gi(r, "m_Patient.m_Birth.m_nMonth"), gi(r, "m_Patient.m_Birth.m_nDay")};
    if (y > 0)
        scp_tag(&s1, 5, birth, 4);
    scp_number(&s1, 6, r, "m_Patient.m_Height", 1);
    scp_number(&s1, 7, r, "m_Patient.m_Weight", 1);
    unsigned char b8 = sex == 0 ? 1 : sex == 1 ? 2 : sex == 2 ? 9 : 0, b9 = race >= 0 && race <= 3 ? race : 0;
    scp_tag(&s1, 8, &b8, 1);
    scp_tag(&s1, 9, &b9, 1);
    scp_number(&s1, 11, r, "m_Patient.m_HighPressure", 0);
    scp_number(&s1, 12, r, "m_Patient.m_LowPressure", 0);
    /* acquiring device: institution, department, device id, cart, other maker, model, protocol 2.0,
     * category I, ASCII, acquire+store, mains frequency, reserved, then five strings */
    int notch = gi(r, "m_Filter.m_nNotchType");
    char model[6] = {0}, version[16];
    strncpy(model, gs(r, "m_Device.m_sModelName"), 5);
    snprintf(version, sizeof version, "%d", gi(r, "m_Device.m_nAnalysisLibVer"));
    buf_u16(&t, 0);
    buf_u16(&t, 0);
    buf_u16(&t, 0);
    buf_u8(&t, 0);
    buf_u8(&t, 255);
    buf_put(&t, model, 6);
    buf_u8(&t, 20);
    buf_u8(&t, 0x90);
    buf_u8(&t, 0);
    buf_u8(&t, 0xc0);
    buf_u8(&t, notch == 0 ? 1 : notch == 1 ? 2 : 0);
    buf_put(&t, "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0", 16);
    buf_u8(&t, strlen(version) + 1);
    buf_cstr(&t, version);
    buf_cstr(&t, gs(r, "m_Device.m_sDeviceID"));
    buf_cstr(&t, gs(r, "m_Device.m_sProgramVer"));
    buf_cstr(&t, "ecg_standard_format stand-in");
    buf_cstr(&t, gs(r, "m_Device.m_sManufacturerName"));
    scp_tag(&s1, 14, t.p, t.n);
    scp_text(&s1, 16, gs(r, "m_Hospital.m_sHospitalName"));
    scp_text(&s1, 18, gs(r, "m_Hospital.m_sDepartment"));
    scp_text(&s1, 20, gs(r, "m_Patient.m_sApplyDoctor"));
    scp_text(&s1, 21, gs(r, "m_Hospital.m_sAuditDoctor"));
    scp_text(&s1, 22, gs(r, "m_Hospital.m_sCheckDoctor"));
    y = gi(r, "m_Hospital.m_CheckDate.m_Date.m_nYear");
    unsigned char date[4] = {y & 0xff, y >> 8, gi(r, "m_Hospital.m_CheckDate.m_Date.m_nMonth"),
                             gi(r, "m_Hospital.m_CheckDate.m_Date.m_nDay")};
    unsigned char hms[3] = {gi(r, "m_Hospital.m_CheckDate.m_Time.m_nHours"),
                             gi(r, "m_Hospital.m_CheckDate.m_Time.m_nMinutes"),
                             gi(r, "m_Hospital.m_CheckDate.m_Time.m_nSeconds")};
    scp_tag(&s1, 25, date, 4);
    scp_tag(&s1, 26, hms, 3);
    /* filters: high-pass in 0.01 Hz, low-pass in Hz (the EMG filter unless it is off), notch bits */
    static const int HP[] = {5, 16, 25, 32, 50, 67, 0};
    static const int LP[] = {20, 25, 30, 35, 40, 45, 75, 100, 150, 0, 0, 0, 0, 0, 0, 0, 0, 270, 300, 350};
    int hp = gi(r, "m_Filter.m_nHPType"), lp = gi(r, "m_Filter.m_nEMGType");
    if (lp == 12)
        lp = gi(r, "m_Filter.m_nLPType");
    int hpv = hp >= 13 && hp <= 19 ? HP[hp - 13] : 0;
    int lpv = lp >= 3 && lp <= 22 ? LP[lp - 3] : 0;
    unsigned char hpb[2] = {hpv & 0xff, hpv >> 8}, lpb[2] = {lpv & 0xff, lpv >> 8}, bits = notch == 0 ? 2 : notch == 1 ? 1 : 0;
    scp_tag(&s1, 27, hpb, 2);
    scp_tag(&s1, 28, lpb, 2);
    scp_tag(&s1, 29, &bits, 1);
    scp_tag(&s1, 255, NULL, 0);

    buf_u16(&s2, 19999);

    buf_u8(&s3, leads);
    buf_u8(&s3, (leads << 3) | 4);
    for (int k = 0; k < leads; k++) {
        buf_u32(&s3, 1);
        buf_u32(&s3, count);
        buf_u8(&s3, SCP_LEAD[k]);
    }

    for (int k = 0; k < leads; k++) {
        Bits w = {&lead[k]};
        const short *x = s->d + (long)k * s->count;
        for (int i = 0; i < count; i++)
            put_default_huffman(&w, i ? x[i] - x[i - 1] : x[0]);
        put_bits(&w, 0, (8 - w.n) % 8);
    }
    buf_u16(&s6, 1000);
    buf_u16(&s6, 1000000 / rate);
    buf_u8(&s6, 1);
    buf_u8(&s6, 0);
    for (int k = 0; k < leads; k++)
        buf_u16(&s6, lead[k].n);
    for (int k = 0; k < leads; k++) {
        buf_put(&s6, lead[k].p, lead[k].n);
        free(lead[k].p);
    }

    const Buf *body[12] = {NULL, &s1, &s2, &s3, NULL, NULL, &s6};
    size_t index = 7 + 16 + 12 * 10;
    for (int id = 0; id < 12; id++) {
        buf_u16(&s0, id);
        if (id == 0) {
            buf_u32(&s0, 16 + 12 * 10);
            buf_u32(&s0, 7);
        } else if (body[id]) {
            buf_u32(&s0, scp_length(body[id]));
            buf_u32(&s0, index);
            index += scp_length(body[id]);
        } else {
            buf_u32(&s0, 0);
            buf_u32(&s0, 0);
        }
    }
    buf_u16(&rec, 0);
    buf_u32(&rec, index - 1);
    scp_section(&rec, 0, &s0);
    scp_section(&rec, 1, &s1);
    scp_section(&rec, 2, &s2);
    scp_section(&rec, 3, &s3);
    scp_section(&rec, 6, &s6);
    unsigned crc = crc_ccitt((unsigned char *)rec.p + 2, rec.n - 2);
    rec.p[0] = crc & 0xff;
    rec.p[1] = crc >> 8;
    int ok = save_file(out, &rec);
    free(s0.p), free(s1.p), free(s2.p), free(s3.p), free(s6.p), free(t.p), free(rec.p);
    return ok;
}

/* BKG stand-in, the layout given at the top of this file. */
static int write_bkg(const char *out, const Rec *r, const Wave *s)
{
    Buf b = {0};
    int leads = leads_of(s);
    buf_put(&b, "BKG1", 4);
    buf_u16(&b, leads);
    buf_u16(&b, rate_of(r));
    buf_u32(&b, s->count);
    buf_u16(&b, 1000);
    buf_u16(&b, gi(r, "m_Hospital.m_CheckDate.m_Date.m_nYear"));
    buf_u8(&b, gi(r, "m_Hospital.m_CheckDate.m_Date.m_nMonth"));
    buf_u8(&b, gi(r, "m_Hospital.m_CheckDate.m_Date.m_nDay"));
    buf_u8(&b, gi(r, "m_Hospital.m_CheckDate.m_Time.m_nHours"));
    buf_u8(&b, gi(r, "m_Hospital.m_CheckDate.m_Time.m_nMinutes"));
    buf_u8(&b, gi(r, "m_Hospital.m_CheckDate.m_Time.m_nSeconds"));
    buf_put(&b, "\0\0\0\0\0\0\0\0\0\0\0", 11);
    for (long i = 0; i < (long)leads * s->count; i++)
        buf_u16(&b, (unsigned short)s->d[i]);
    int ok = save_file(out, &b);
    free(b.p);
    return ok;
}

/* Calls a static boolean method of ecgformat.DicomFiles; an exception there gives false. */
static jboolean call_dicom(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass c = (*env)->FindClass(env, "ecgformat/DicomFiles");
    jmethodID m = c ? (*env)->GetStaticMethodID(env, c, name, sig) : NULL;
    jboolean ok = JNI_FALSE;
    if (m) {
        va_list ap;
        va_start(ap, sig);
        ok = (*env)->CallStaticBooleanMethodV(env, c, m, ap);
        va_end(ap);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        ok = JNI_FALSE;
    }
    return ok;
}

/* DICOM 12-lead ECG waveform: the GenerateData pairs (paths below GenerateData) and the samples. */
static int write_dicom(JNIEnv *env, jstring out, const Rec *r, const Wave *s)
{
    int n = 0, leads = leads_of(s);
    for (int i = 0; i < r->n; i++)
        n += !strncmp(r->p[i].k, "GenerateData.", 13);
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jobjectArray keys = (*env)->NewObjectArray(env, n, sc, NULL);
    jobjectArray values = (*env)->NewObjectArray(env, n, sc, NULL);
    for (int i = 0, j = 0; i < r->n; i++) {
        if (strncmp(r->p[i].k, "GenerateData.", 13))
            continue;
        jstring k = jstr(env, r->p[i].k + 13), v = jstr(env, r->p[i].v);
        (*env)->SetObjectArrayElement(env, keys, j, k);
        (*env)->SetObjectArrayElement(env, values, j++, v);
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, v);
    }
    jshortArray data = (*env)->NewShortArray(env, leads * s->count);
    if (leads * s->count > 0)
        (*env)->SetShortArrayRegion(env, data, 0, leads * s->count, s->d);
    return call_dicom(env, "writeWaveform", "(Ljava/lang/String;[Ljava/lang/String;[Ljava/lang/String;[SIII)Z",
                      out, keys, values, data, leads, s->count, rate_of(r));
}

JNIEXPORT jboolean JNICALL Java_com_jaltedor_ecgtab_ECG_1StandardFormat_ConverStandardFileFormat(JNIEnv *env,
        jclass c, jstring fileInPath, jint fileInFormat, jstring fileOutPath, jint fileOutFormat,
        jboolean withContent)
{
    if (fileInFormat != 1 || !fileInPath || !fileOutPath)
        return JNI_FALSE;
    char *in = jutf8(env, fileInPath), *out = jutf8(env, fileOutPath);
    Rec r;
    Wave s, t;
    int ok = 0;
    if (fileOutFormat == 1) {
        ok = copy_file(in, out);
    } else if (record_read(in, &r, &s, &t)) {
        switch (fileOutFormat) {
        case 0: ok = write_aecg(out, &r, &s); break;
        case 2: ok = write_scp(out, &r, &s); break;
        case 3: ok = write_bkg(out, &r, &s); break;
        case 4: ok = write_dicom(env, fileOutPath, &r, &s); break;
        }
        record_free(&r, &s, &t);
    }
    free(in);
    free(out);
    return ok;
}

/* fileFormat 1 (DCM_GENERAL_FORMAT): the waveform as General ECG; 2 (DCM_PDF_FORMAT): genFilePath, a
 * PDF, as an Encapsulated PDF; both with the patient and study of the DICOM file fileIDPath. */
JNIEXPORT jboolean JNICALL Java_com_jaltedor_ecgtab_ECG_1StandardFormat_ConverDICMFileFormat(JNIEnv *env, jclass c,
        jstring fileIDPath, jstring filePath, jint fileFormat, jstring genFilePath)
{
    return call_dicom(env, "convert", "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)Z",
                      fileIDPath, filePath, fileFormat, genFilePath);
}

/* The Java declaration names the ints imageType, tagCode, tagValue and scaling; its caller
 * (EcgExporter.exportDicom) passes the page width, height, a CIT_* image type and the byte count
 * of the RGB pixels: a Secondary Capture image with the patient and study of fileDCMPath. */
JNIEXPORT jboolean JNICALL Java_com_jaltedor_ecgtab_ECG_1StandardFormat_ConverToImageDICMFileFormat(JNIEnv *env,
        jclass c, jstring fileDCMPath, jstring filePath, jint width, jint height, jint imageType, jint length,
        jbyteArray rgb)
{
    return call_dicom(env, "writeImage", "(Ljava/lang/String;Ljava/lang/String;IIII[B)Z",
                      fileDCMPath, filePath, width, height, imageType, length, rgb);
}
