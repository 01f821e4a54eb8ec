/*
 * Sends a UDP discovery request carrying a 6-byte device id to port 10530 and waits up to 400 ms
 * for one reply. If the reply carries the same id, it posts GotPeerAddress to the handler with the
 * sender's IP and either the reply's TCP port or a forced port. Any exception, including a receive
 * timeout, posts LocalDiscoverFail instead. The flag from setSendAddressByBundle is read inside
 * run, so set it before start().
 */
package tw.com.fensavia.streaminglib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class LocalDiscover extends Thread {

	private String id;
	private int port;
	private Handler handler;
	/**
	 * Receive timeout in milliseconds; when no reply arrives in time, receive throws and the catch
	 * block reports LocalDiscoverFail.
	 */
	private final int recvTimeout = 400;

	/**
	 * When true, the port given to the constructor replaces the port advertised in the reply.
	 */
	private boolean forcePort = false;
	private boolean sendAddressByBundle = false;
	
	/**
	 * The port stays 0 here, but it is ignored because forcePort is false.
	 */
	public LocalDiscover(String id, Handler handler) {
		this.id = id;
		this.forcePort = false;
		this.handler = handler;
	}

	public LocalDiscover(String id, int port, Handler handler) {
		this.id = id;
		this.forcePort = true;
		this.port = port;
		this.handler = handler;
	}
	
	public LocalDiscover(String name, String id, Handler handler) {
		super(name);
		this.id = id;
		this.forcePort = false;
		this.handler = handler;
	}
	
	public void setSendAddressByBundle(boolean enable) {
		this.sendAddressByBundle = enable;
	}
	
	@Override
	public void run() {
		MulticastSocket mskt=null;
		try {
			mskt = new MulticastSocket();
			mskt.setSoTimeout(recvTimeout);
			DatagramPacket pkt;

			byte[] idBytes = idToByteArray(id);
			ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.BIG_ENDIAN);
			// Placeholder length, overwritten below once the real size is known.
			b.putInt(10);
			b.putShort((short)0x0101);		// find device flag
			b.putShort((short)0x00);
			b.put(idBytes);
			// Writes the final size into the first 4 bytes: 4 + 2 + 2 + 6 id bytes = 14.
			b.putInt(0, b.position());		// cmd must length is same as content size
			((Buffer) b).flip();
			
			pkt = new DatagramPacket(b.array(), b.limit());
			pkt.setData(b.array(), 0, b.limit());
			// Limited broadcast on a fixed port 10530, so only the local subnet is reached. The
			// address is the setting discover.address (a system property); runs and tests use 127.0.0.1.
			pkt.setAddress(InetAddress.getByName(System.getProperty("discover.address", "255.255.255.255")));
			pkt.setPort(10530);

			// The same request goes out twice, but only one reply is read.
			mskt.send(pkt);
			mskt.send(pkt);

			ByteBuffer recvBuf = ByteBuffer.allocate(32).order(ByteOrder.BIG_ENDIAN);
			DatagramPacket rcvPkt = new DatagramPacket(recvBuf.array(), recvBuf.capacity());
			mskt.receive(rcvPkt);
			((Buffer) recvBuf).limit(rcvPkt.getLength());
			// An empty datagram posts nothing, not even a failure. A non-empty reply shorter than
			// 16 bytes (4 size, 2 type, 2 seq, 6 id, 2 port) throws BufferUnderflowException and
			// is reported as a failure.
			if (recvBuf.hasRemaining()) {
				int size = recvBuf.getInt();
				short type = recvBuf.getShort();
				short seq = recvBuf.getShort();
				byte[] rid = new byte[6];
				recvBuf.get(rid);
				// Masking makes the port unsigned, so 0xC350 gives 50000 rather than -15536.
				int tcpPort = recvBuf.getShort() & 0xFFFF;
				// A reply for another id is dropped silently, and no failure message is sent.
				if (Arrays.equals(idBytes, rid)) {
					SocketAddress sockaddr = new InetSocketAddress(rcvPkt.getAddress(), (forcePort)? this.port : tcpPort);
			    	Bundle bundle = new Bundle();
			    	bundle.putString("Mode", "TCP");

			    	Message msg;
			    	if (sendAddressByBundle) {
			    		bundle.putString("RemoteIP", ((InetSocketAddress)sockaddr).getAddress().getHostAddress());
				    	bundle.putInt("RemotePort", ((InetSocketAddress)sockaddr).getPort());
				    	msg = handler.obtainMessage(MessageType.GotPeerAddress.ordinal());
			    	} else {
				    	msg = handler.obtainMessage(MessageType.GotPeerAddress.ordinal(), sockaddr);
			    	}
		    		msg.setData(bundle);
		    		msg.sendToTarget();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MessageType.LocalDiscoverFail.ordinal());
		}
		if (mskt != null) mskt.close();
	}

	/**
	 * Parses the id as hex into a long and keeps its low 6 bytes. For example, "AABBCCDDEEFF"
	 * gives bytes 00 00 AA BB CC DD EE FF, and the result is AA BB CC DD EE FF. Non-hex text
	 * throws NumberFormatException.
	 */
	private byte[] idToByteArray(String id) throws Exception {
		Long lId = Long.parseLong(id, 16);
		ByteBuffer b = ByteBuffer.allocate(8);
		b.putLong(lId);
		((Buffer) b).flip();
		byte[] bs = new byte[6];
		b.get();	// ignore first byte
		b.get();	// ignore second byte
		b.get(bs);
		return bs;
	}
	
}
