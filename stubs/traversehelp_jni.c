/* Stand-in for the native traversal helper library behind RegisterTask.sendDummyTTLPacket:
 * sends one UDP datagram (a single zero byte) with the given TTL from the given local port to
 * the given IPv4 address and port. Returns the bytes sent, or -1. */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_tw_com_fensavia_streaminglib_RegisterTask_sendDummyTTLPacket(
        JNIEnv *env, jclass cls, jint localPort, jstring address, jint port, jint ttl) {
    const char *a = (*env)->GetStringUTFChars(env, address, NULL);
    struct sockaddr_in me = {0}, to = {0};
    int one = 1, t = ttl, r = -1, fd = socket(AF_INET, SOCK_DGRAM, 0);
    me.sin_family = to.sin_family = AF_INET;
    me.sin_port = htons(localPort);
    to.sin_port = htons(port);
    if (fd >= 0 && inet_pton(AF_INET, a, &to.sin_addr) == 1
            && setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one) == 0
            && setsockopt(fd, IPPROTO_IP, IP_TTL, &t, sizeof t) == 0
            && bind(fd, (struct sockaddr *) &me, sizeof me) == 0)
        r = sendto(fd, "", 1, 0, (struct sockaddr *) &to, sizeof to);
    if (fd >= 0) close(fd);
    (*env)->ReleaseStringUTFChars(env, address, a);
    return r;
}
