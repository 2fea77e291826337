/*
 * Stand-in for the native SBRC engine behind bravoro.sbrc.client.SbrcClient, a network protocol
 * engine that talks to the TV. It keeps what it is given and the connection, and calls back into
 * the Java object as the engine would on connect and disconnect. It holds that object weakly, so a
 * dropped client is finalized and destroys its engine. No TV is on the network here, so
 * pingServers and requestAppIcon find nothing. Every call is written as one line on standard
 * output and kept for bravoro.sbrc.client.EngineLog.takeLines().
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { kDisconnected = 0, kConnected = 2, kLocalDisconnect = 1 };

struct engine {
    jobject client;
    jlong device_msb, device_lsb, user_msb, user_lsb;
    char *nickname, *features, *server_name;
    jbyte version[3];
    jdouble width, height;
    jint state, server_ip, server_port;
    jint last_request;
};

static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;
static char *log_text;
static size_t log_length, log_capacity;

/* Appends one line to the kept calls and prints it. */
static void log_call(const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    printf("%s\n", line);
    fflush(stdout);

    pthread_mutex_lock(&log_lock);
    size_t n = strlen(line);
    if (log_length + n + 2 > log_capacity) {
        log_capacity = (log_length + n + 2) * 2;
        log_text = realloc(log_text, log_capacity);
    }
    memcpy(log_text + log_length, line, n);
    log_length += n;
    log_text[log_length++] = '\n';
    log_text[log_length] = '\0';
    pthread_mutex_unlock(&log_lock);
}

/* A number as Java prints it: 270.0, 0.25. */
static const char *num(char *buffer, double value)
{
    snprintf(buffer, 32, "%.9g", value);
    if (isfinite(value) && !strpbrk(buffer, ".e"))
        strcat(buffer, ".0");
    return buffer;
}

/* A copy of a Java string, or NULL for null. */
static char *copy_string(JNIEnv *env, jstring text)
{
    if (text == NULL)
        return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return copy;
}

static void replace(char **field, char *value)
{
    free(*field);
    *field = value;
}

static void call_client(JNIEnv *env, struct engine *e, const char *name, const char *signature,
                        ...)
{
    va_list args;
    jobject client = (*env)->NewLocalRef(env, e->client);
    jclass type = (*env)->GetObjectClass(env, client);
    jmethodID method = (*env)->GetMethodID(env, type, name, signature);
    va_start(args, signature);
    (*env)->CallVoidMethodV(env, client, method, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, client);
}

#define ENGINE(handle) ((struct engine *) (intptr_t) (handle))
#define NATIVE(type, name) JNIEXPORT type JNICALL Java_bravoro_sbrc_client_SbrcClient_##name

NATIVE(jlong, create)(JNIEnv *env, jobject self)
{
    struct engine *e = calloc(1, sizeof *e);
    e->client = (*env)->NewWeakGlobalRef(env, self);
    log_call("create");
    return (jlong) (intptr_t) e;
}

NATIVE(void, destroy)(JNIEnv *env, jclass type, jlong handle)
{
    struct engine *e = ENGINE(handle);
    log_call("destroy");
    (*env)->DeleteWeakGlobalRef(env, e->client);
    free(e->nickname);
    free(e->features);
    free(e->server_name);
    free(e);
}

NATIVE(void, setVersion)(JNIEnv *env, jclass type, jlong handle, jbyte major, jbyte minor,
                         jbyte revision)
{
    struct engine *e = ENGINE(handle);
    e->version[0] = major;
    e->version[1] = minor;
    e->version[2] = revision;
    log_call("setVersion %d %d %d", major, minor, revision);
}

NATIVE(void, setFeatures)(JNIEnv *env, jclass type, jlong handle, jstring features)
{
    struct engine *e = ENGINE(handle);
    replace(&e->features, copy_string(env, features));
    log_call("setFeatures %s", e->features);
}

NATIVE(void, setDeviceId)(JNIEnv *env, jclass type, jlong handle, jlong msb, jlong lsb)
{
    struct engine *e = ENGINE(handle);
    e->device_msb = msb;
    e->device_lsb = lsb;
    log_call("setDeviceId %lld %lld", (long long) msb, (long long) lsb);
}

NATIVE(void, setUserId)(JNIEnv *env, jclass type, jlong handle, jlong msb, jlong lsb,
                        jstring nickname)
{
    struct engine *e = ENGINE(handle);
    e->user_msb = msb;
    e->user_lsb = lsb;
    replace(&e->nickname, copy_string(env, nickname));
    log_call("setUserId %lld %lld %s", (long long) msb, (long long) lsb, e->nickname);
}

NATIVE(void, setServerName)(JNIEnv *env, jclass type, jlong handle, jstring name)
{
    struct engine *e = ENGINE(handle);
    replace(&e->server_name, copy_string(env, name));
    log_call("setServerName %s", e->server_name);
}

NATIVE(void, pingServers)(JNIEnv *env, jclass type, jlong handle)
{
    log_call("pingServers");
}

NATIVE(void, requestAppIcon)(JNIEnv *env, jclass type, jlong handle, jint ip, jint port)
{
    log_call("requestAppIcon %d %d", ip, port);
}

NATIVE(jlong, serverAddress)(JNIEnv *env, jclass type, jlong handle)
{
    struct engine *e = ENGINE(handle);
    log_call("serverAddress");
    return ((jlong) e->server_port << 32) | (jlong) (unsigned int) e->server_ip;
}

NATIVE(jint, connectionState)(JNIEnv *env, jclass type, jlong handle)
{
    log_call("connectionState");
    return ENGINE(handle)->state;
}

NATIVE(void, connect)(JNIEnv *env, jclass type, jlong handle, jint ip, jint port)
{
    struct engine *e = ENGINE(handle);
    log_call("connect %d %d", ip, port);
    e->server_ip = ip;
    e->server_port = port;
    e->state = kConnected;
    call_client(env, e, "onConnect", "()V");
}

NATIVE(void, disconnect)(JNIEnv *env, jclass type, jlong handle)
{
    struct engine *e = ENGINE(handle);
    log_call("disconnect");
    e->state = kDisconnected;
    call_client(env, e, "reportDisconnect", "(I)V", (jint) kLocalDisconnect);
}

NATIVE(void, shareResult)(JNIEnv *env, jclass type, jlong handle, jint key, jint result)
{
    log_call("shareResult %d %d", key, result);
}

NATIVE(void, avatarResult)(JNIEnv *env, jclass type, jlong handle, jint key, jint result,
                           jbyteArray image)
{
    char hex[2 * 64 + 1] = "null";
    if (image != NULL) {
        jsize n = (*env)->GetArrayLength(env, image);
        jbyte bytes[64];
        if (n > 64)
            n = 64;
        (*env)->GetByteArrayRegion(env, image, 0, n, bytes);
        for (jsize i = 0; i < n; ++i)
            sprintf(hex + 2 * i, "%02x", (unsigned char) bytes[i]);
        hex[2 * n] = '\0';
    }
    log_call("avatarResult %d %d %s", key, result, hex);
}

NATIVE(void, shake)(JNIEnv *env, jclass type, jlong handle)
{
    log_call("shake");
}

NATIVE(void, accelerometer)(JNIEnv *env, jclass type, jlong handle, jfloat x, jfloat y, jfloat z)
{
    char a[32], b[32], c[32];
    log_call("accelerometer %s %s %s", num(a, x), num(b, y), num(c, z));
}

NATIVE(void, motion)(JNIEnv *env, jclass type, jlong handle,
                     jfloat ax, jfloat ay, jfloat az, jfloat gx, jfloat gy, jfloat gz,
                     jfloat mx, jfloat my, jfloat mz, jfloat wx, jfloat wy, jfloat wz,
                     jfloat qx, jfloat qy, jfloat qz, jfloat qw, jbyte available)
{
    float values[16] = {ax, ay, az, gx, gy, gz, mx, my, mz, wx, wy, wz, qx, qy, qz, qw};
    char line[16 * 33 + 8] = "", buffer[32];
    for (int i = 0; i < 16; ++i) {
        strcat(line, " ");
        strcat(line, num(buffer, values[i]));
    }
    log_call("motion%s %d", line, available);
}

NATIVE(void, touch)(JNIEnv *env, jclass type, jlong handle, jint pointer, jdouble x, jdouble y,
                    jint phase)
{
    char a[32], b[32];
    log_call("touch %d %s %s %d", pointer, num(a, x), num(b, y), phase);
}

NATIVE(void, cancelAllTouches)(JNIEnv *env, jclass type, jlong handle)
{
    log_call("cancelAllTouches");
}

NATIVE(void, setScreenSize)(JNIEnv *env, jclass type, jlong handle, jdouble width, jdouble height)
{
    struct engine *e = ENGINE(handle);
    char a[32], b[32];
    e->width = width;
    e->height = height;
    log_call("setScreenSize %s %s", num(a, width), num(b, height));
}

NATIVE(jint, requestListApps)(JNIEnv *env, jclass type, jlong handle, jlong timeout)
{
    struct engine *e = ENGINE(handle);
    log_call("requestListApps %lld", (long long) timeout);
    return ++e->last_request;
}

NATIVE(jint, requestStartApp)(JNIEnv *env, jclass type, jlong handle, jstring package,
                              jlong timeout)
{
    struct engine *e = ENGINE(handle);
    char *name = copy_string(env, package);
    log_call("requestStartApp %s %lld", name, (long long) timeout);
    free(name);
    return ++e->last_request;
}

NATIVE(jint, requestInstallApp)(JNIEnv *env, jclass type, jlong handle, jstring package,
                                jstring url, jint version, jlong timeout)
{
    struct engine *e = ENGINE(handle);
    char *name = copy_string(env, package), *address = copy_string(env, url);
    log_call("requestInstallApp %s %s %d %lld", name, address, version, (long long) timeout);
    free(name);
    free(address);
    return ++e->last_request;
}

NATIVE(jint, requestCancelInstallApp)(JNIEnv *env, jclass type, jlong handle, jstring package,
                                      jlong timeout)
{
    struct engine *e = ENGINE(handle);
    char *name = copy_string(env, package);
    log_call("requestCancelInstallApp %s %lld", name, (long long) timeout);
    free(name);
    return ++e->last_request;
}

JNIEXPORT jstring JNICALL Java_bravoro_sbrc_client_EngineLog_takeLines(JNIEnv *env, jclass type)
{
    pthread_mutex_lock(&log_lock);
    jstring lines = (*env)->NewStringUTF(env, log_text ? log_text : "");
    log_length = 0;
    if (log_text)
        log_text[0] = '\0';
    pthread_mutex_unlock(&log_lock);
    return lines;
}
