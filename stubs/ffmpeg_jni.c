/*
 * Stands in for the ffmpeg_jni native library: the video decoder behind the natives of
 * tw.com.fensavia.streaminglib.Decoder. It decodes the plain picture format of the receiver
 * stand-in (stubs/Receiver.java): [u16 width][u16 height][u32 ARGB colour][u16 count]
 * [count x (u16 x, y, w, h)], big-endian, and fills the Bitmap with the colour through
 * Bitmap.eraseColor, then each rectangle (a privacy mask) in black through Bitmap.setPixels.
 * Channels 0-3 are live, 4-7 playback.
 */
#include <jni.h>

#define MAX_RECTS 32
#define MASK_COLOUR ((jint) 0xff000000)

static struct { jint width, height, finished, colour, count; jint rects[MAX_RECTS][4]; } st[8];

JNIEXPORT jint JNICALL Java_tw_com_fensavia_streaminglib_Decoder_init(JNIEnv *env, jclass cls, jint ch, jint width, jint height, jint type, jint bmcolor)
{
    st[ch].width = width;
    st[ch].height = height;
    st[ch].finished = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_tw_com_fensavia_streaminglib_Decoder_close(JNIEnv *env, jclass cls, jint ch)
{
    st[ch].finished = 0;
    return 0;
}

/* Decodes the picture that starts at offset sync (the bytes Decoder has had consumed so far) and
 * returns {bytes consumed, width, height}; a short tail is consumed as {rest, 0, 0}. */
JNIEXPORT jintArray JNICALL Java_tw_com_fensavia_streaminglib_Decoder_decode(JNIEnv *env, jclass cls, jint ch, jbyteArray data, jint size, jint sync)
{
    jint ret[3] = {size - sync, 0, 0};
    unsigned char p[10 + 8 * MAX_RECTS];
    if (size - sync >= 10) {
        (*env)->GetByteArrayRegion(env, data, sync, 10, (jbyte *) p);
        int count = p[8] << 8 | p[9];
        if (count <= MAX_RECTS && size - sync >= 10 + 8 * count) {
            (*env)->GetByteArrayRegion(env, data, sync, 10 + 8 * count, (jbyte *) p);
            ret[0] = 10 + 8 * count;
            ret[1] = p[0] << 8 | p[1];
            ret[2] = p[2] << 8 | p[3];
            st[ch].colour = (jint) ((unsigned) p[4] << 24 | p[5] << 16 | p[6] << 8 | p[7]);
            st[ch].count = count;
            for (int i = 0; i < 4 * count; i++)
                st[ch].rects[i / 4][i % 4] = p[10 + 2 * i] << 8 | p[11 + 2 * i];
            st[ch].finished = 1;
        }
    }
    jintArray out = (*env)->NewIntArray(env, 3);
    (*env)->SetIntArrayRegion(env, out, 0, 3, ret);
    return out;
}

JNIEXPORT jint JNICALL Java_tw_com_fensavia_streaminglib_Decoder_isFrameFinished(JNIEnv *env, jclass cls, jint ch)
{
    return st[ch].finished;
}

JNIEXPORT jint JNICALL Java_tw_com_fensavia_streaminglib_Decoder_fillToBitmap(JNIEnv *env, jclass cls, jint ch, jobject bitmap)
{
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID erase = (*env)->GetMethodID(env, bitmapClass, "eraseColor", "(I)V");
    jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, erase, st[ch].colour);
    for (int i = 0; i < st[ch].count; i++) {
        /* clipped to the picture (the Bitmap is the picture's size) */
        jint x = st[ch].rects[i][0], y = st[ch].rects[i][1];
        jint w = st[ch].rects[i][2], h = st[ch].rects[i][3];
        if (x + w > st[ch].width) w = st[ch].width - x;
        if (y + h > st[ch].height) h = st[ch].height - y;
        if (w <= 0 || h <= 0) continue;
        jint row[w];
        for (int j = 0; j < w; j++) row[j] = MASK_COLOUR;
        jintArray pixels = (*env)->NewIntArray(env, w);
        (*env)->SetIntArrayRegion(env, pixels, 0, w, row);
        for (int r = 0; r < h; r++)
            (*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, w, x, y + r, w, 1);
        (*env)->DeleteLocalRef(env, pixels);
    }
    st[ch].finished = 0;
    return 0;
}
