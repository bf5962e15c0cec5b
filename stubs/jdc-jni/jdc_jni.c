/*
 * Stand-in for the jdc-jni native library behind com.zallalio.servicejdc.ndk.NdkUtility.
 * It decodes nothing: every native call answers with the value of one key of a plain settings
 * file (key=value lines), whose path is the Java system property "jdc.jni.settings". The project's
 * settings point the URLs at the backend stand-in on 127.0.0.1 (stubs/backend/settings.properties).
 * A call whose key is missing answers "". A system property "jdc.<key>" set by the host (the
 * backend stand-in sets the URL keys to the port it listens on) answers before the file.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jstring lookup(JNIEnv *env, const char *key) {
    char value[1024] = "";
    char propertyName[128];
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    snprintf(propertyName, sizeof propertyName, "jdc.%s", key);
    jstring property = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, propertyName));
    if (property != NULL) return property;
    jstring name = (*env)->NewStringUTF(env, "jdc.jni.settings");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, name);
    if (path != NULL) {
        const char *file = (*env)->GetStringUTFChars(env, path, NULL);
        FILE *in = fopen(file, "r");
        (*env)->ReleaseStringUTFChars(env, path, file);
        if (in != NULL) {
            char line[1200];
            size_t keyLength = strlen(key);
            while (fgets(line, sizeof line, in) != NULL) {
                if (strncmp(line, key, keyLength) == 0 && line[keyLength] == '=') {
                    strncpy(value, line + keyLength + 1, sizeof value - 1);
                    value[strcspn(value, "\r\n")] = '\0';
                    break;
                }
            }
            fclose(in);
        }
    }
    return (*env)->NewStringUTF(env, value);
}

#define BY_PROJECT(method, key) \
    JNIEXPORT jstring JNICALL Java_com_zallalio_servicejdc_ndk_NdkUtility_##method( \
            JNIEnv *env, jclass cls, jstring param, jint projPos, jint region) { return lookup(env, key); }
#define BY_REGION(method, key) \
    JNIEXPORT jstring JNICALL Java_com_zallalio_servicejdc_ndk_NdkUtility_##method( \
            JNIEnv *env, jclass cls, jstring param, jint region) { return lookup(env, key); }
#define BY_PARAM(method, key) \
    JNIEXPORT jstring JNICALL Java_com_zallalio_servicejdc_ndk_NdkUtility_##method( \
            JNIEnv *env, jclass cls, jstring param) { return lookup(env, key); }

BY_PROJECT(getIP, "IP")
BY_PROJECT(getURL, "URL")
BY_PROJECT(getAPIURL, "APIURL")
BY_PROJECT(getSSoURL, "SSOURL")
BY_PROJECT(getBIURL, "BIURL")
BY_PROJECT(getPort, "PORT")
BY_PROJECT(getUrlProtocol, "URLPROTOCOL")
BY_REGION(getAKey, "AKEY")
BY_REGION(getSKey, "SKEY")
BY_REGION(getSigKey, "SIGKEY")
BY_PARAM(getAlgorithm, "ALGORITHM")
BY_PARAM(getMode, "MODE")
