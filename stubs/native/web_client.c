/*
 * Stand-in for the maker's ECG-net web library libweb_client.so (a vendor binary, not to be had).
 * Each native of com.jaltedor.ecgtab.WEB_ClientInterface that the app calls is forwarded through JNI
 * to the static method of the same name in ecgnet.WebClient (stubs/java), which talks to the ECG-net
 * server stand-in ecgnet.EcgNetServer at the address the login settings give.
 */
#include <jni.h>

#define STR "Ljava/lang/String;"
#define OBJ "Ljava/lang/Object;"

static jmethodID bridge(JNIEnv *env, jclass *cls, const char *name, const char *signature)
{
    *cls = (*env)->FindClass(env, "ecgnet/WebClient");
    if (*cls == NULL)
        return NULL;
    return (*env)->GetStaticMethodID(env, *cls, name, signature);
}

JNIEXPORT jint JNICALL Java_com_jaltedor_ecgtab_WEB_1ClientInterface_GetWebLibVersion(JNIEnv *env, jclass self)
{
    return 100;
}

JNIEXPORT jint JNICALL Java_com_jaltedor_ecgtab_WEB_1ClientInterface_SetUserOffline(JNIEnv *env, jclass self,
        jstring url, jstring user, jstring token, jint deviceType)
{
    jclass cls;
    jmethodID m = bridge(env, &cls, "SetUserOffline", "(" STR STR STR "I)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, url, user, token, deviceType);
}

JNIEXPORT jobjectArray JNICALL Java_com_jaltedor_ecgtab_WEB_1ClientInterface_QueryDownloadReportByGuid(JNIEnv *env,
        jclass self, jstring url, jboolean canDelete, jstring token, jint deviceType)
{
    jclass cls;
    jmethodID m = bridge(env, &cls, "QueryDownloadReportByGuid", "(" STR "Z" STR "I)[" STR);
    return m == NULL ? NULL : (jobjectArray) (*env)->CallStaticObjectMethod(env, cls, m, url, canDelete, token, deviceType);
}

JNIEXPORT jint JNICALL Java_com_jaltedor_ecgtab_WEB_1ClientInterface_UpdateStatusByGuids(JNIEnv *env, jclass self,
        jstring url, jstring token, jstring deviceId, jint status, jint device, jint deviceType, jint diagnoseDynamic)
{
    jclass cls;
    jmethodID m = bridge(env, &cls, "UpdateStatusByGuids", "(" STR STR STR "IIII)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, url, token, deviceId, status, device, deviceType,
            diagnoseDynamic);
}

JNIEXPORT jobject JNICALL Java_com_jaltedor_ecgtab_WEB_1ClientInterface_QueryCaseStatusInfo(JNIEnv *env, jclass self,
        jstring url, jstring guids, jstring token)
{
    jclass cls;
    jmethodID m = bridge(env, &cls, "QueryCaseStatusInfo", "(" STR STR STR ")" OBJ);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, url, guids, token);
}

JNIEXPORT jobject JNICALL Java_com_jaltedor_ecgtab_WEB_1ClientInterface_QueryECGStatus(JNIEnv *env, jclass self,
        jstring url, jstring guids)
{
    jclass cls;
    jmethodID m = bridge(env, &cls, "QueryECGStatus", "(" STR STR ")" OBJ);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, url, guids);
}

JNIEXPORT jobject JNICALL Java_com_jaltedor_ecgtab_WEB_1ClientInterface_GetNetConfigerInfo(JNIEnv *env, jclass self,
        jstring url, jstring deviceId, jstring token, jstring version, jint aliveSeconds)
{
    jclass cls;
    jmethodID m = bridge(env, &cls, "GetNetConfigerInfo", "(" STR STR STR STR "I)" OBJ);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, url, deviceId, token, version, aliveSeconds);
}

JNIEXPORT jobject JNICALL Java_com_jaltedor_ecgtab_WEB_1ClientInterface_QueryPatientInfo(JNIEnv *env, jclass self,
        jstring url, jstring token, jstring keys, jstring caseGuid, jstring initGuid, jstring deviceId)
{
    jclass cls;
    jmethodID m = bridge(env, &cls, "QueryPatientInfo", "(" STR STR STR STR STR STR ")" OBJ);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, cls, m, url, token, keys, caseGuid, initGuid, deviceId);
}
