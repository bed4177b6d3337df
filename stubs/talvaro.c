/*
 * STAND-IN for the native engine library "talvaro" (libtalvaro.so), which cannot be had here.
 * It is not the real engine: it only lets the project's Java code run. It gives the natives that
 * clsTalvaroJNI calls:
 *  - a voice file is usable when its first line reads "TALVARO <sample rate> <channels>";
 *  - a word's sound is a plain tone of 16-bit PCM at the loaded voice's rate and channels;
 *  - abbreviations come from stubs/foreign.txt ("key<TAB>pronunciation", both in Telex);
 *  - English phones come from Debian's festlex-cmu dictionary.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>

#ifndef STUBS_DIR
#define STUBS_DIR "stubs"
#endif
#ifndef CMUDICT
#define CMUDICT "/usr/share/festival/dicts/cmu/cmudict-0.4.out"
#endif

#define JNI_NAME(name) Java_com_talvaro_ttsengine_vitts_thanhbac_clsTalvaroJNI_##name

static int loaded_rate = 0;
static int loaded_channels = 0;

/* 0 when the file's first line is the voice header, and its rate and channel count. */
static int read_voice_header(JNIEnv *env, jstring path, int *rate, int *channels) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "r");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL)
        return -1;
    char line[256];
    int ok = fgets(line, sizeof line, f) != NULL
             && sscanf(line, "TALVARO %d %d", rate, channels) == 2 && *rate > 0 && *channels > 0;
    fclose(f);
    return ok ? 0 : -2;
}

JNIEXPORT jint JNICALL JNI_NAME(nativeCheckVoice)(JNIEnv *env, jclass cls, jstring path) {
    int rate, channels;
    return read_voice_header(env, path, &rate, &channels);
}

JNIEXPORT jint JNICALL JNI_NAME(nativeLoadVoice)(JNIEnv *env, jclass cls, jstring path) {
    int rate, channels;
    int result = read_voice_header(env, path, &rate, &channels);
    if (result == 0) {
        loaded_rate = rate;
        loaded_channels = channels;
    }
    return result;
}

/* A tone for the key "<telex>.<position>": longer for more letters, shorter as speed rises,
 * higher as pitch rises, louder as volume rises (100 is normal for each). */
JNIEXPORT jint JNICALL JNI_NAME(nativeGenerateWordWaveMem)(JNIEnv *env, jclass cls, jstring word,
        jbyteArray buffer, jint size, jint speed, jint pitch, jint volume, jstring sentence) {
    if (loaded_rate == 0)
        return 0;
    const char *w = (*env)->GetStringUTFChars(env, word, NULL);
    const char *dot = strrchr(w, '.');
    int letters = dot ? (int)(dot - w) : (int)strlen(w);
    (*env)->ReleaseStringUTFChars(env, word, w);

    double seconds = (0.1 + 0.04 * letters) * 100.0 / (speed > 0 ? speed : 1);
    double freq = 220.0 * pitch / 100.0;
    double amplitude = 8000.0 * volume / 100.0;
    if (amplitude > 32767.0)
        amplitude = 32767.0;
    int frame_bytes = 2 * loaded_channels;
    long frames = (long)(seconds * loaded_rate);
    if (frames > size / frame_bytes)
        frames = size / frame_bytes;

    jbyte *out = (*env)->GetByteArrayElements(env, buffer, NULL);
    for (long i = 0; i < frames; i++) {
        short sample = (short)(amplitude * sin(2.0 * M_PI * freq * i / loaded_rate));
        for (int c = 0; c < loaded_channels; c++) {
            out[(i * loaded_channels + c) * 2] = (jbyte)(sample & 0xff);
            out[(i * loaded_channels + c) * 2 + 1] = (jbyte)((sample >> 8) & 0xff);
        }
    }
    (*env)->ReleaseByteArrayElements(env, buffer, out, 0);
    return (jint)(frames * frame_bytes);
}

/* The pronunciation of a Telex abbreviation from stubs/foreign.txt, or null. */
JNIEXPORT jstring JNICALL JNI_NAME(nativeGetForeignPronum)(JNIEnv *env, jclass cls, jstring word) {
    FILE *f = fopen(STUBS_DIR "/foreign.txt", "r");
    if (f == NULL)
        return NULL;
    const char *w = (*env)->GetStringUTFChars(env, word, NULL);
    size_t n = strlen(w);
    char line[512];
    jstring result = NULL;
    while (result == NULL && fgets(line, sizeof line, f) != NULL) {
        if (strncmp(line, w, n) == 0 && line[n] == '\t') {
            line[strcspn(line, "\r\n")] = '\0';
            result = (*env)->NewStringUTF(env, line + n + 1);
        }
    }
    (*env)->ReleaseStringUTFChars(env, word, w);
    fclose(f);
    return result;
}

/* The phones of the word's first entry in the CMU dictionary, without stress numbers:
 * ("hello" nil (((hh ax) 0) ((l ow) 1))) gives "hh ax l ow"; null when the word is absent. */
JNIEXPORT jstring JNICALL JNI_NAME(nativeGetEnPronum)(JNIEnv *env, jclass cls, jstring word) {
    FILE *f = fopen(CMUDICT, "r");
    if (f == NULL)
        return NULL;
    const char *w = (*env)->GetStringUTFChars(env, word, NULL);
    char prefix[256];
    snprintf(prefix, sizeof prefix, "(\"%s\" ", w);
    (*env)->ReleaseStringUTFChars(env, word, w);
    size_t n = strlen(prefix);
    char line[1024];
    jstring result = NULL;
    while (result == NULL && fgets(line, sizeof line, f) != NULL) {
        if (strncmp(line, prefix, n) != 0)
            continue;
        char phones[1024] = "";
        char *p = strchr(line + n, '(');
        while (p != NULL && *p != '\0') {
            size_t len = strspn(p, "abcdefghijklmnopqrstuvwxyz");
            if (len > 0) {
                if (phones[0] != '\0')
                    strcat(phones, " ");
                strncat(phones, p, len);
                p += len;
            } else {
                p++;
            }
        }
        result = (*env)->NewStringUTF(env, phones);
    }
    fclose(f);
    return result;
}
