/* Stand-in for the native pseudo-TCP library behind PseudoTCPWrapper: a small reliable byte
 * stream over plain UDP, one session at a time (the natives are static). Datagram = type(1)
 * conv(4, BE) seq(4, BE) payload: SYN 1, SYNACK 2, DATA 3 (up to 1200 bytes), ACK 4 (seq of the
 * DATA), FIN 5. One DATA in flight, resent every 200 ms, given up after 25 tries; a receive
 * thread takes SYNACK/ACK/FIN and queues DATA (acked only when it fits the 1 MB queue).
 * stubs/PseudoTcpPeer.java is the receiver's end.
 *   init(conv, port)  binds a UDP socket to 0.0.0.0:port; PseudoTCPWrapper passes its
 *                     constructor's port here: the local UDP
 *                     port the pinhole was punched from. 0 on success, -1 on failure.
 *   connect(ip, port, id)  SYN until SYNACK: 0, or -1 after 5 s.
 *   send(buf, n, id)  n once every byte is acked, -1 on failure or when the session ended.
 *   recv(buf, size, id)  up to size bytes; 0 when nothing came within 200 ms; -1 once the
 *                     session is closed or the peer sent FIN and the queue is empty.
 *   close()           FIN to the peer, ends the session. getErrno(): the last error.
 * The id arguments are ignored. */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <pthread.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define FN(name) Java_tw_com_fensavia_streaminglib_PseudoTCPWrapper_##name
enum { SYN = 1, SYNACK, DATA, ACK, FIN, HDR = 9, MSS = 1200, QSIZE = 1 << 20, TRIES = 25 };

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static pthread_t rx;
static int fd = -1, err, connected, closed, peer_closed;
static unsigned conv, snd_seq, acked, rcv_next;
static struct sockaddr_in peer;
static unsigned char queue[QSIZE];
static size_t qhead, qlen;

static void put(int type, unsigned seq, const void *data, size_t n) {
    unsigned char b[HDR + MSS];
    unsigned c = htonl(conv), s = htonl(seq);
    b[0] = type;
    memcpy(b + 1, &c, 4);
    memcpy(b + 5, &s, 4);
    memcpy(b + HDR, data, n);
    sendto(fd, b, HDR + n, 0, (struct sockaddr *) &peer, sizeof peer);
}

/* With mu held: waits until woken or until end; 0 once end has passed. */
static int wait_until(const struct timespec *end) {
    return pthread_cond_timedwait(&cv, &mu, end) != ETIMEDOUT;
}

static struct timespec in_ms(long ms) {
    struct timespec t;
    clock_gettime(CLOCK_REALTIME, &t);
    t.tv_nsec += ms * 1000000L;
    t.tv_sec += t.tv_nsec / 1000000000L;
    t.tv_nsec %= 1000000000L;
    return t;
}

static void *rx_loop(void *arg) {
    unsigned char b[HDR + MSS];
    struct sockaddr_in from;
    for (;;) {
        socklen_t fl = sizeof from;
        ssize_t n = recvfrom(fd, b, sizeof b, 0, (struct sockaddr *) &from, &fl);
        pthread_mutex_lock(&mu);
        if (closed) break;
        unsigned c, s;
        memcpy(&c, b + 1, 4);
        memcpy(&s, b + 5, 4);
        c = ntohl(c);
        s = ntohl(s);
        if (n >= HDR && c == conv && from.sin_addr.s_addr == peer.sin_addr.s_addr && from.sin_port == peer.sin_port) {
            if (b[0] == SYNACK) connected = 1;
            else if (b[0] == ACK && s + 1 > acked) acked = s + 1;
            else if (b[0] == FIN) peer_closed = 1;
            else if (b[0] == DATA) {
                size_t len = n - HDR, at = (qhead + qlen) % QSIZE, first = len < QSIZE - at ? len : QSIZE - at;
                if (s == rcv_next && qlen + len <= QSIZE) {
                    memcpy(queue + at, b + HDR, first);
                    memcpy(queue, b + HDR + first, len - first);
                    qlen += len;
                    rcv_next++;
                }
                if (s < rcv_next) put(ACK, s, b, 0);
            }
            pthread_cond_broadcast(&cv);
        }
        pthread_mutex_unlock(&mu);
    }
    pthread_mutex_unlock(&mu);
    return NULL;
}

JNIEXPORT jint JNICALL FN(close)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&mu);
    if (fd < 0 || closed) {
        pthread_mutex_unlock(&mu);
        return 0;
    }
    if (connected && !peer_closed) put(FIN, snd_seq, "", 0);
    closed = 1;
    pthread_cond_broadcast(&cv);
    pthread_mutex_unlock(&mu);
    pthread_join(rx, NULL);
    pthread_mutex_lock(&mu);
    close(fd);
    fd = -1;
    pthread_mutex_unlock(&mu);
    return 0;
}

JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jclass cls, jint c, jint port) {
    FN(close)(env, cls);
    struct sockaddr_in me = {0};
    struct timeval tv = {0, 100000};
    int one = 1, s = socket(AF_INET, SOCK_DGRAM, 0);
    me.sin_family = AF_INET;
    me.sin_port = htons(port);
    if (s < 0 || setsockopt(s, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one) || setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv)
            || bind(s, (struct sockaddr *) &me, sizeof me)) {
        err = errno;
        if (s >= 0) close(s);
        return -1;
    }
    pthread_mutex_lock(&mu);
    fd = s;
    conv = c;
    snd_seq = acked = rcv_next = 0;
    qhead = qlen = 0;
    connected = closed = peer_closed = 0;
    memset(&peer, 0, sizeof peer);
    pthread_mutex_unlock(&mu);
    pthread_create(&rx, NULL, rx_loop, NULL);
    return 0;
}

JNIEXPORT jint JNICALL FN(connect)(JNIEnv *env, jclass cls, jstring address, jint port, jint id) {
    const char *a = (*env)->GetStringUTFChars(env, address, NULL);
    pthread_mutex_lock(&mu);
    peer.sin_family = AF_INET;
    peer.sin_port = htons(port);
    int ok = fd >= 0 && inet_pton(AF_INET, a, &peer.sin_addr) == 1;
    for (int i = 0; ok && i < TRIES && !connected && !closed; i++) {
        put(SYN, 0, "", 0);
        struct timespec end = in_ms(200);
        while (!connected && !closed && wait_until(&end));
    }
    int r = ok && connected ? 0 : -1;
    if (r) err = ok ? ETIMEDOUT : EINVAL;
    pthread_mutex_unlock(&mu);
    (*env)->ReleaseStringUTFChars(env, address, a);
    return r;
}

JNIEXPORT jint JNICALL FN(send)(JNIEnv *env, jclass cls, jbyteArray buffer, jint length, jint id) {
    jbyte chunk[MSS];
    pthread_mutex_lock(&mu);
    for (jint off = 0; off < length; ) {
        jint n = length - off < MSS ? length - off : MSS;
        unsigned seq = snd_seq;
        (*env)->GetByteArrayRegion(env, buffer, off, n, chunk);
        for (int i = 0; i < TRIES && acked <= seq && connected && !closed && !peer_closed; i++) {
            put(DATA, seq, chunk, n);
            struct timespec end = in_ms(200);
            while (acked <= seq && !closed && !peer_closed && wait_until(&end));
        }
        if (acked <= seq) {
            err = closed || peer_closed ? EPIPE : ETIMEDOUT;
            pthread_mutex_unlock(&mu);
            return -1;
        }
        snd_seq++;
        off += n;
    }
    pthread_mutex_unlock(&mu);
    return length;
}

JNIEXPORT jint JNICALL FN(recv)(JNIEnv *env, jclass cls, jbyteArray buffer, jint size, jint id) {
    pthread_mutex_lock(&mu);
    struct timespec end = in_ms(200);
    while (!qlen && fd >= 0 && !closed && !peer_closed && wait_until(&end));
    jint n = qlen < (size_t) size ? (jint) qlen : size;
    if (n > 0) {
        jint first = n < (jint) (QSIZE - qhead) ? n : (jint) (QSIZE - qhead);
        (*env)->SetByteArrayRegion(env, buffer, 0, first, (jbyte *) queue + qhead);
        (*env)->SetByteArrayRegion(env, buffer, first, n - first, (jbyte *) queue);
        qhead = (qhead + n) % QSIZE;
        qlen -= n;
    } else if (fd < 0 || closed || peer_closed) {
        err = EPIPE;
        n = -1;
    }
    pthread_mutex_unlock(&mu);
    return n;
}

JNIEXPORT jint JNICALL FN(getErrno)(JNIEnv *env, jclass cls) {
    return err;
}
