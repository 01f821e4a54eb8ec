/*
 * Stands in for the ffmpeg_jni native library: the video decoder behind the natives of
 * tw.com.fensavia.streaminglib.Decoder. It decodes the plain picture format of the receiver
 * stand-in (stubs/Receiver.java): [u16 width][u16 height][u32 ARGB colour], big-endian, one
 * picture per 8 bytes, and fills the Bitmap with the colour through Bitmap.eraseColor.
 * Channels 0-3 are live, 4-7 playback.
 */
#include <jni.h>

static struct { jint width, height, finished, colour; } st[8];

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
    unsigned char p[8];
    if (size - sync >= 8) {
        (*env)->GetByteArrayRegion(env, data, sync, 8, (jbyte *) p);
        ret[0] = 8;
        ret[1] = p[0] << 8 | p[1];
        ret[2] = p[2] << 8 | p[3];
        st[ch].colour = (jint) ((unsigned) p[4] << 24 | p[5] << 16 | p[6] << 8 | p[7]);
        st[ch].finished = 1;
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
    jmethodID erase = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "eraseColor", "(I)V");
    (*env)->CallVoidMethod(env, bitmap, erase, st[ch].colour);
    st[ch].finished = 0;
    return 0;
}
