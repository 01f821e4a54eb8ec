/*
 * Runs on its own thread to ask a name server, over one TCP connection, for the address of the
 * peer named by deviceID, and reports the result to the handler as messages whose what is a
 * MessageType ordinal. run() connects, sends GET SERVICE2, then branches on the PROTOCOL in the
 * reply. For TCP it reports the peer's IP and PORT at once. For UDP it first learns its own public
 * UDP mapping with a separate datagram, then asks the server to prepare a pinhole, sends a low-TTL
 * packet through native code, and invites a pinhole session to get a conversation number. The
 * request helpers share br and bw, so they work only after run() has opened them, and each call
 * must read its own reply before the next request is written; every exception ends as
 * RegisterFail, and the TCP channel is closed when run() ends.
 */
package tw.com.fensavia.streaminglib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This thread is in charge of connecting to P2PSS server and obtaining the peer address.
 * @see MessageType#GotPeerAddress
 */
public class RegisterTask extends Thread {
	static {
		// Loads the native library behind sendDummyTTLPacket once, when the class is initialized;
		// if it cannot be found, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("traversehelp_jni");
	}
	/**
	 * Receives every progress, result and failure message; the what field is always a MessageType
	 * ordinal.
	 */
	protected Handler replyHandler;
	protected SocketChannel socketChannel;
	protected InetSocketAddress server;
	protected String deviceID;
	protected String myID;
	/**
	 * Wrap the TCP socket's streams and stay null until run() connects, so the protocol helpers
	 * below cannot be called before that.
	 */
	protected BufferedReader br;
	protected BufferedWriter bw;
	 
	private final String TAG = "RegisterTask";
	/**
	 * Server list number sent along with service requests.
	 */
	protected int serverListNum = 0;
	
	/**
	 * @param handler Use for communication with main thread. See {@link MessageType} to know what message it will receive.
	 */
	public RegisterTask(String name, Handler handler, InetSocketAddress server, String id, String deviceID) {
		super(name);
		replyHandler = handler;
		this.server = server;
		this.myID = id;
		this.deviceID = deviceID;
	}
	
	/**
	 * createUnresolved does no DNS lookup here; run() resolves the name later on the task's own
	 * thread.
	 */
	public RegisterTask(String name, Handler handler, String serverHostname, int serverPort, String id, String deviceID) {
		this(name, handler, InetSocketAddress.createUnresolved(serverHostname, serverPort), id, deviceID);
	}
	/**
	 * @param listNum the serverNum decided by client
	 */
	public RegisterTask(String name, Handler handler, InetSocketAddress server, String id, String deviceID, int listNum) {
		this(name, handler, server, id, deviceID);
		this.serverListNum = listNum;
	}
	/**
	 * @param listNum the serverNum decided by client
	 */
	public RegisterTask(String name, Handler handler, String serverHostname, int serverPort, String id, String deviceID, int listNum) {
		this(name, handler, InetSocketAddress.createUnresolved(serverHostname, serverPort), id, deviceID);
		this.serverListNum = listNum;
	}
	
	@Override
	public void run() {
		try {
			// Connect to p2pss server
			
			if(server.isUnresolved()) server = new InetSocketAddress(server.getHostName(), server.getPort());
				
			socketChannel = SocketChannel.open();
			// RegisterConnecting goes out before the connect attempt, carrying the resolved server
			// address as obj.
			replyHandler.obtainMessage(MessageType.RegisterConnecting.ordinal(), server).sendToTarget();
			
			// Waits at most 5000 ms; a timeout, refusal or unresolvable name throws and ends in
			// RegisterFail.
			socketChannel.socket().connect(server, 5000);
			
			replyHandler.obtainMessage(MessageType.RegisterConnected.ordinal(), server).sendToTarget();
			
			br = new BufferedReader(new InputStreamReader(socketChannel.socket().getInputStream()));
			bw = new BufferedWriter(new OutputStreamWriter(socketChannel.socket().getOutputStream()));
			
			// Get remote peer address
			Bundle peerBundle = getService2(deviceID);
			// getService2 throws instead of returning when the reply does not match, so PROTOCOL
			// is always present here, as TCP or UDP in any letter case.
			String transport = peerBundle.getString("PROTOCOL");
			if(transport.equalsIgnoreCase("TCP")) {
				Bundle b = new Bundle();
				b.putString("serverAddress", server.getAddress().getHostAddress());
				b.putInt("serverPort", server.getPort());
				b.putString("Mode", "TCP");
				b.putString("RemoteIP", peerBundle.getString("IP"));
				b.putInt("RemotePort", peerBundle.getInt("PORT"));
				// The handler reads serverAddress, serverPort, Mode, RemoteIP and RemotePort from
				// the message's data bundle.
				Message m = replyHandler.obtainMessage(MessageType.GotPeerAddress.ordinal());
				m.setData(b);
				m.sendToTarget();
			} else if(transport.equalsIgnoreCase("UDP")) {
				// Uses its own short-lived UDP socket, not the TCP connection; only its public
				// address, public port and local port survive into the bundle.
				Bundle hole = getMyUDPHole(server);
				// Passes our public UDP mapping to the server, which replies with EIP, EPORT and
				// IPORT.
				Bundle pinhole = preparePinhole(hole.getString("global_address"), hole.getInt("global_port"), deviceID);
				
				int hops;
				try {
					// A ProbeException is logged and treated like a negative result, meaning the
					// hop count is unknown.
					hops = HopProbe.probe(hole.getString("global_address"), 8, 1);
				} catch (HopProbe.ProbeException e) {
					Log.d(getName(), e.getMessage());
					hops = -1;
				}
				// The TTL is one more than the probed hop count, or 2 when probing failed: a probe
				// result of 3 gives a TTL of 4, and -1 gives 2.
				if (hops<0)
					hops=2;
				else
					++hops;
				
				// Sends from the hole's local port toward EIP:EPORT with that TTL; the native
				// return value is ignored.
				sendDummyTTLPacket(hole.getInt("local_port"), pinhole.getString("EIP"), pinhole.getInt("EPORT"), hops);
				
				// Hands the server our public mapping and the IPORT from the pinhole reply, and
				// gets back the conversation number.
				int convNum = invitePinsess(hole.getString("global_address"), hole.getInt("global_port"), deviceID, pinhole.getInt("IPORT"));
				
				Bundle b = new Bundle();
				b.putString("serverAddress", server.getAddress().getHostAddress());
				b.putInt("serverPort", server.getPort());
				b.putString("Mode", "UDP");
				// LocalUDPPort is the local port of the socket used in getMyUDPHole, whose public
				// mapping the server recorded.
				b.putInt("LocalUDPPort", hole.getInt("local_port"));
				b.putInt("ConversationNumber", convNum);
				b.putString("RemoteIP", pinhole.getString("EIP"));
				b.putInt("RemotePort", pinhole.getInt("EPORT"));
				Message m = replyHandler.obtainMessage(MessageType.GotPeerAddress.ordinal());
				m.setData(b);
				m.sendToTarget();
			} else {
				Log.e(TAG, "UNKONW PROTOCOL");
			}
			
		} catch(Exception e) {
			// Any failure ends here, including timeouts, unmatched replies and parse errors; obj
			// is the exception message, which can be null.
			e.printStackTrace();
			replyHandler.obtainMessage(MessageType.RegisterFail.ordinal(), e.getMessage()).sendToTarget();
		} finally {
			// The name server's connection ends with the task, whatever its result.
			try {
				if(socketChannel != null) socketChannel.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Collects lines up to the first empty line, adding "\n" after each and dropping the empty
	 * line: "200 OK", "CONV=7", "" gives "200 OK\nCONV=7\n". If the stream ends first, it returns
	 * what was read, possibly "", which then fails the caller's pattern.
	 */
	private String readUntilEmptyLine() throws IOException {
		String message = "";
		String line;
		while((line = br.readLine()) != null) {
			if(line.length() > 0) {
				message += line + "\n";
			} else {
				break;
			}
		}
		return message;
	}
	
	/**
	 * Each request ends with "\n\n", so the blank line that closes a request matches the way
	 * replies are framed.
	 */
	protected Bundle getService(String id, String targetID) throws Exception {
		bw.write("GET SERVICE ID=" + id + " TID=" + targetID + " FROM ANDROID " + serverListNum + "\n\n");
		bw.flush();
	
		String response = readUntilEmptyLine();
		// find() lets text come before "200 OK" or after PORT/PROTOCOL, but TID must begin the
		// line right after "200 OK".
		Matcher m = Pattern.compile("200 OK\\nTID=(\\p{XDigit}+) IP=(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}) PORT=(\\d+) PROTOCOL=(TCP|UDP)", Pattern.CASE_INSENSITIVE).matcher(response);
		if(m.find()) {
			String tid = m.group(1);
			String ip = m.group(2);
			int port = Integer.parseInt(m.group(3));
			String trans = m.group(4);
			
			Bundle peer = new Bundle();
			peer.putString("TID", tid);
			peer.putString("IP", ip);
			peer.putInt("PORT", port);
			peer.putString("PROTOCOL", trans);
			return peer;
		}
		throw new RegisterException("Get service failed " + response);
	}
	
	/**
	 * Get service, version 2: also returns the peer's internal address (IIP/IPORT).
	 */
	protected Bundle getService2(String targetID) throws Exception {
		// Unlike getService, the request carries no ID of our own, only the target and
		// serverListNum: for example "GET SERVICE2 TID=ab12 FROM ANDROID 0".
		bw.write("GET SERVICE2 TID=" + targetID + " FROM ANDROID " + serverListNum + "\n\n");
		bw.flush();

		String response = readUntilEmptyLine();
		// The same fields as getService, then IIP and IPORT, all in this fixed order on the second
		// line.
		Matcher m = Pattern.compile("200 OK\\nTID=(\\p{XDigit}+) IP=(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}) PORT=(\\d+) PROTOCOL=(TCP|UDP) IIP=(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}) IPORT=(\\d+)", Pattern.CASE_INSENSITIVE).matcher(response);
		if(m.find()) {
			String tid = m.group(1);
			String ip = m.group(2);
			int port = Integer.parseInt(m.group(3));
			String trans = m.group(4);
			String iip = m.group(5);
			int iport = Integer.parseInt(m.group(6));
			
			Bundle peer = new Bundle();
			peer.putString("TID", tid);
			peer.putString("IP", ip);
			peer.putInt("PORT", port);
			peer.putString("PROTOCOL", trans);
			peer.putString("IIP", iip);
			peer.putInt("IPORT", iport);
			return peer;
		}
		throw new RegisterException("Get service2 failed " + response);
	}
	

	
	/**
	 * Returns the public IPv4 address the server reports for this client.
	 */
	protected String getMyIP() throws Exception {
		bw.write("GET MYIP\n\n");
		bw.flush();
		String response = readUntilEmptyLine();
		Matcher m = Pattern.compile("200 OK\\n(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})", Pattern.CASE_INSENSITIVE).matcher(response);
	
		if(m.find()) {
			return m.group(1);
		}
		throw new RegisterException("Get MyIP failed " + response);
	}
	
	/**
	 * The reply here starts with "102 TRYING", not "200 OK", and carries the peer's IP, PORT,
	 * PROTOCOL and CONV.
	 */
	protected Bundle inviteRemoteUDP(InetSocketAddress peer, String id, String peerId) throws Exception {
		bw.write("INVITE SESSION ID=" + id + " TID=" + peerId + " IP=" + peer.getAddress().getHostAddress() + " PORT=" + peer.getPort() + " PROTOCOL=UDP\n\n");
		bw.flush();
		String response = readUntilEmptyLine();
		Matcher m = Pattern.compile("102 TRYING\\nINVITE SESSION IP=(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}) PORT=(\\d+) PROTOCOL=(TCP|UDP) CONV=(\\d+)", Pattern.CASE_INSENSITIVE).matcher(response);
		
		if(m.find()) {
			String ip = m.group(1);
			int port = Integer.parseInt(m.group(2));
			String trans = m.group(3);
			int conv = Integer.parseInt(m.group(4));
			
			Bundle b = new Bundle();
			b.putString("IP", ip);
			b.putInt("PORT", port);
			b.putString("PROTOCOL", trans);
			b.putInt("CONV", conv);
			return b;
		}
		throw new RegisterException("Invite UDP failed " + response);
	}
	
	/**
	 * Binding to port 0 picks a free local port, and connect fixes the server as the only peer for
	 * write and read; read then blocks until a reply datagram arrives.
	 */
	protected Bundle getMyUDPHole(InetSocketAddress server) throws Exception {
		DatagramChannel udpChannel = null;
		Bundle b = null;
		
		try {
			udpChannel = DatagramChannel.open();
			
			udpChannel.socket().setReuseAddress(true);
			udpChannel.socket().bind(new InetSocketAddress(0));
			udpChannel.connect(server);
			
			Log.d(TAG, "Local port = " + udpChannel.socket().getLocalPort());
			// The request is sent as a single datagram with no line ending.
			byte[] message = "GET UDPINFO ID=000".getBytes();
			
			ByteBuffer writeBuf = ByteBuffer.wrap(message);
			writeBuf.limit(message.length);
			Log.d(TAG, "write " + udpChannel.write(writeBuf) + " bytes");
			
			// A reply longer than 128 bytes is cut off, because a datagram read drops whatever
			// does not fit in the buffer.
			ByteBuffer readBuf = ByteBuffer.allocate(128);
			int numRead = udpChannel.read(readBuf);
			Log.d(TAG, "read " + numRead + " bytes");
			byte[] data = new byte[numRead];
			((ByteBuffer) readBuf.flip()).get(data);
			String response = new String(data);
			
			Log.d(TAG, response);
			int start, end;
			start = response.indexOf("IP=") + 3;
			end = response.indexOf(" ", start);
			String ip = response.substring(start, end);
			Log.d(TAG, "IP " + ip);
			
			start = response.indexOf("PORT=") + 5;
			end = response.indexOf("\n", start);
			int port = Integer.parseInt(response.substring(start, end));
			Log.d(TAG, "PORT " + port);
			
			b = new Bundle();
			b.putString("global_address", ip);
			b.putInt("global_port", port);
			// The local port must be read before the channel is closed.
			b.putInt("local_port", udpChannel.socket().getLocalPort());
			udpChannel.disconnect();
			udpChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(udpChannel != null) udpChannel.close();
		}
		if(b == null) throw new Exception("Punch hole failed");
		return b;
	}
	
	/**
	 * Reports a public address and port for the peer tid and expects EIP, EPORT and IPORT in that
	 * order.
	 */
	protected Bundle preparePinhole(String globalAddress, int globalPort, String id) throws Exception {
		bw.write("PREPARE PINHOLE TID=" + id + " IP=" + globalAddress + " PORT=" + globalPort + "\n\n");
		bw.flush();
		String response = readUntilEmptyLine();
		Matcher m = Pattern.compile("200 OK\\nEIP=(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}) EPORT=(\\d+) IPORT=(\\d+)", Pattern.CASE_INSENSITIVE).matcher(response);
		
		if(m.find()) {
			String eip = m.group(1);
			int eport = Integer.parseInt(m.group(2));
			int iport = Integer.parseInt(m.group(3));
			
			Bundle b = new Bundle();
			b.putString("EIP", eip);
			b.putInt("EPORT", eport);
			b.putInt("IPORT", iport);
			return b;
		}
		throw new RegisterException("Prepare Pinhole failed " + response);
	}
	
	/**
	 * Returns the CONV number from the reply; a non-matching reply throws RegisterException.
	 */
	protected int invitePinsess(String globalAddress, int globalPort, String tid, int iport) throws Exception {
		bw.write("INVITE PINSESS TID=" + tid + " IP=" + globalAddress + " PORT=" + globalPort + " IPORT=" + iport + "\n\n");
		bw.flush();
		String response = readUntilEmptyLine();
		Matcher m = Pattern.compile("200 OK\\nCONV=(\\d+)", Pattern.CASE_INSENSITIVE).matcher(response);
		
		if(m.find()) {
			return Integer.parseInt(m.group(1));
		}
		throw new RegisterException("Invite Pinsess failed " + response);
	}
	
	/**
	 * Asks the server for the HOPS value recorded for tid.
	 */
	protected int getHops(String tid) throws Exception {
		bw.write("GET HOPS TID=" + tid + "\n\n");
		bw.flush();
		String response = readUntilEmptyLine();
		Matcher m = Pattern.compile("200 OK\\nHOPS=(\\d+)", Pattern.CASE_INSENSITIVE).matcher(response);
		
		if(m.find()) {
			return Integer.parseInt(m.group(1));
		}
		throw new RegisterException("Get Hops0 failed " + response);
	}
	
	/**
	 * Implemented in the traversehelp_jni library loaded above.
	 */
	public static native int sendDummyTTLPacket(int localPort, String globalAddress, int globalPort, int ttl);
}
