/*
 * Opens a TCP SocketChannel to one address on its own thread and reports to a Handler: first
 * TCPConnecting with the address, then either TCPConnected with the open channel or
 * TCPConnectionFail with the exception message. On success the channel passes to whoever handles
 * that message. setConnectTimeout returns this so it can be chained, and it only takes effect if
 * called before start.
 */
package tw.com.fensavia.streaminglib;

import android.os.Handler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class SocketConnector extends Thread {
    private InetSocketAddress address;
    private SocketChannel channel;
    private Handler handler;
    /**
     * The timeout is in milliseconds and goes to Socket.connect, where zero means waiting without
     * limit.
     */
    private int timeout = 5000; //5 sec

    public SocketConnector(InetSocketAddress address, Handler handler) {
        this.address = address;
        this.handler = handler;
    }

    public SocketConnector setConnectTimeout(int ms) {
        timeout = ms;
        return this;
    }

    @Override
    public void run() {
        try {
            handler.obtainMessage(MessageType.TCPConnecting.ordinal(), address).sendToTarget();
            channel = SocketChannel.open();
            try {
                // This is a blocking connect through the channel's socket, bounded by timeout.
                channel.socket().connect(address, timeout);
                handler.obtainMessage(MessageType.TCPConnected.ordinal(), channel).sendToTarget();
            } catch (IOException e) {
                handler.obtainMessage(MessageType.TCPConnectionFail.ordinal(), e.getMessage()).sendToTarget();
                try {
                    // A failed connect closes the channel here, so the handler receives only the
                    // message text and never a half-open channel.
                    channel.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        } catch (IOException e) {
            // SocketChannel.open itself failed, so there is no channel to close.
            handler.obtainMessage(MessageType.TCPConnectionFail.ordinal(), e.getMessage()).sendToTarget();
            e.printStackTrace();
        }
    }

    @Override
    public void interrupt() {
        try {
            // Closing the channel aborts a connect in progress. join then waits for run to post
            // its final message before the interrupt flag is set.
            channel.close();
            join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.interrupt();
    }
}
