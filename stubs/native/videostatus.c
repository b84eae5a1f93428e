/*
 * Stand-in for the app's native library (libvideostatus): the URL and argument methods that
 * SplashActivity, HomeFragment and Utils.Function declare native. The base URL is the Java
 * system property "server.url" (read at each call), else "http://localhost:8080"; the argument
 * methods return JSON object text of the values passed in.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

/* base URL + path, or NULL with a pending Java exception */
static jstring make_url(JNIEnv *env, const char *path)
{
    const char *base = "http://localhost:8080", *chars = NULL;
    jstring key, val, out = NULL;
    jmethodID get;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    char *buf;

    if (sys == NULL) return NULL;
    get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL || (key = (*env)->NewStringUTF(env, "server.url")) == NULL) return NULL;
    val = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
    if ((*env)->ExceptionCheck(env)) return NULL;
    if (val != NULL) {
        if ((chars = (*env)->GetStringUTFChars(env, val, NULL)) == NULL) return NULL;
        if (chars[0] != '\0') base = chars;
    }
    buf = malloc(strlen(base) + strlen(path) + 1);
    if (buf != NULL) {
        strcpy(buf, base);
        strcat(buf, path);
        out = (*env)->NewStringUTF(env, buf);
        free(buf);
    }
    if (chars != NULL) (*env)->ReleaseStringUTFChars(env, val, chars);
    return out;
}

/* {"k0":"v0",...}: a null value becomes "", escapes quote, backslash, control and non-ASCII */
static jstring make_json(JNIEnv *env, int n, const char **keys, jstring *vals)
{
    size_t size = 3;
    jstring out = NULL;
    char *buf, *p;
    int i;

    for (i = 0; i < n; i++)
        size += strlen(keys[i]) + 6 + (vals[i] ? 6 * (size_t) (*env)->GetStringLength(env, vals[i]) : 0);
    if ((p = buf = malloc(size)) == NULL) return NULL;
    *p++ = '{';
    for (i = 0; i < n; i++) {
        const jchar *s = NULL;
        jsize j, count = 0;
        if (vals[i] != NULL) {
            count = (*env)->GetStringLength(env, vals[i]);
            if ((s = (*env)->GetStringChars(env, vals[i], NULL)) == NULL) { free(buf); return NULL; }
        }
        p += sprintf(p, "%s\"%s\":\"", i ? "," : "", keys[i]);
        for (j = 0; j < count; j++) {
            jchar c = s[j];
            if (c == '"' || c == '\\') { *p++ = '\\'; *p++ = (char) c; }
            else if (c < 0x20 || c > 0x7e) p += sprintf(p, "\\u%04x", (unsigned) c);
            else *p++ = (char) c;
        }
        *p++ = '"';
        if (s != NULL) (*env)->ReleaseStringChars(env, vals[i], s);
    }
    *p++ = '}';
    *p = '\0';
    out = (*env)->NewStringUTF(env, buf);
    free(buf);
    return out;
}

JNIEXPORT jstring JNICALL Java_com_velvevel_videostatusmaker_SplashActivity_GetStartUrl(JNIEnv *env, jobject self)
{
    return make_url(env, "/start");
}

JNIEXPORT jstring JNICALL Java_com_velvevel_videostatusmaker_SplashActivity_GetStartArguments(JNIEnv *env,
        jobject self, jstring device, jstring model, jstring brand)
{
    const char *keys[] = {"device", "model", "brand"};
    jstring vals[] = {device, model, brand};
    return make_json(env, 3, keys, vals);
}

JNIEXPORT jstring JNICALL Java_com_velvevel_videostatusmaker_SplashActivity_GetStartArgumentsFcm(JNIEnv *env,
        jobject self, jstring device, jstring model, jstring brand, jstring fcm)
{
    const char *keys[] = {"device", "model", "brand", "fcm"};
    jstring vals[] = {device, model, brand, fcm};
    return make_json(env, 4, keys, vals);
}

JNIEXPORT jstring JNICALL Java_com_velvevel_videostatusmaker_Fragment_HomeFragment_GetVideoUrl(JNIEnv *env, jobject self)
{
    return make_url(env, "/effects");
}

JNIEXPORT jstring JNICALL Java_com_velvevel_videostatusmaker_Fragment_HomeFragment_GetEffectArguments(JNIEnv *env,
        jobject self, jstring uuid, jstring sort, jstring page)
{
    const char *keys[] = {"uuid", "sort", "page"};
    jstring vals[] = {uuid, sort, page};
    return make_json(env, 3, keys, vals);
}

JNIEXPORT jstring JNICALL Java_com_velvevel_videostatusmaker_Utils_Function_GetCountUrl(JNIEnv *env, jclass cls)
{
    return make_url(env, "/count");
}

JNIEXPORT jstring JNICALL Java_com_velvevel_videostatusmaker_Utils_Function_GetCountArguments(JNIEnv *env,
        jclass cls, jstring id, jstring type)
{
    const char *keys[] = {"id", "type"};
    jstring vals[] = {id, type};
    return make_json(env, 2, keys, vals);
}
