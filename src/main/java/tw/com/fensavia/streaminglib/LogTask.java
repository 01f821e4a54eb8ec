/*
 * Thread that resolves the server address inside run, opens a TCP connection with a 5-second
 * timeout, writes the stored text to the Android log, and then closes the channel. Errors are
 * printed and swallowed.
 */
package tw.com.fensavia.streaminglib;

import android.util.Log;

import java.io.BufferedWriter;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class LogTask extends Thread {

	protected String log;
	
	private final String TAG = "LogTask";
	protected InetSocketAddress server;
	protected SocketChannel socketChannel;
	protected BufferedWriter bw;
	protected String myID;
	protected String deviceID;
	
	public LogTask(String name, String ip, int port, String myID, String devID) {
		super(name);
		// Creating the address unresolved keeps the DNS lookup out of the constructor; the lookup
		// happens in run.
		server = InetSocketAddress.createUnresolved(ip, port);
		
		this.myID = myID;
		this.deviceID = devID;
	}
	
	/**
	 * Returns this so calls can be chained, as in new LogTask(...).setLog(s).start().
	 */
	public LogTask setLog(String s) {
		log = s;
		return this;
	}
	
	@Override
	public void run() {
		try {
			if (server.isUnresolved()) {
				server = new InetSocketAddress(server.getHostName(), server.getPort());
			}
			socketChannel = SocketChannel.open();
			socketChannel.socket().connect(this.server, 1000 * 5);

			Log.d(TAG, "Log: " + log);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			try {
				// Runs even when connect failed, so a partly opened channel is still closed.
				if (socketChannel != null) socketChannel.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
}
