/*
 * Every 2 seconds, while heartbeats are enabled, posts the same small command buffer to the
 * handler as SendCommand and counts it as unanswered. resetTimeout zeroes the count from other
 * threads. Once three beats are unanswered and timeouts are enabled, a Disconnection message is
 * posted on each later beat until the count is reset. Any exception, including an interrupted
 * sleep, ends the thread.
 */
package tw.com.fensavia.streaminglib;

import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class HeartbeatThread extends Thread {

    private ByteBuffer data;
    private Handler handler;
    private SocketChannel socketChannel;
    private volatile boolean running = true;
    /**
     * Atomic because resetTimeout runs on other threads while run increments it.
     */
    private final AtomicInteger timeoutCount = new AtomicInteger();
    private boolean timeoutEnable = true;
    private boolean heartbeatEnable = false;

    public HeartbeatThread(SocketChannel socketChannel, Handler handler) {
        super();
        this.socketChannel = socketChannel;
        this.handler = handler;
        this.setName("heartbeatThread");
    }

    public void setTimeoutEnable(boolean enable) {
        timeoutEnable = enable;
    }

    public void resetTimeout() {
        timeoutCount.set(0);
    }

    public void setHeartbeatEnable(boolean enable) {
        heartbeatEnable = enable;
    }

    @Override
    public void run() {
        int cnt = 0;

        data = ByteBuffer.allocate(24).order(ByteOrder.BIG_ENDIAN);

        data.putInt(8); // bodysize of data
        data.putShort((short) 4); // options count
        data.putShort((short) 0); // unused
        // flip leaves a limit of 8 of the 24 allocated bytes, so only these 8 bytes are sent.
        data.flip();

        while (running) {
            try {
                sleep(2000);

                if (heartbeatEnable) {
                    // The same buffer object goes out each time; rewinding returns its position to
                    // 0 before the receiver reads it.
                    data.rewind();
                    handler.obtainMessage(MessageType.SendCommand.ordinal(), 0, 0, data).sendToTarget();
                    timeoutCount.incrementAndGet();

                    if ((timeoutCount.get() >= 3) && timeoutEnable) {
                        Log.d(this.getName(), "heartbeat timeout...");
                        handler.sendEmptyMessage(MessageType.Disconnection.ordinal());
                    }
                }

                cnt++;
                cnt %= 3;

                if (heartbeatEnable == false) {
                    cnt = 0;
                }

            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
