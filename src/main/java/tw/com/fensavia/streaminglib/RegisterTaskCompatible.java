/*
 * Repeats RegisterTask's registration flow with three changes. A failed connect is reported as
 * RegisterConnectedFail, and the task ends without RegisterFail. When the peer's public IP equals
 * our own, as reported by GET MYIP, the peer's internal IIP and IPORT are reported as a TCP
 * target. In the UDP path, a RegisterException from pinhole setup falls back to an INVITE SESSION
 * request. It reuses the parent's fields, streams and protocol helpers, and the shared socket is
 * still closed in finally on every path.
 */
package tw.com.fensavia.streaminglib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class RegisterTaskCompatible extends RegisterTask {

	public RegisterTaskCompatible(String name, Handler handler,
			String serverHostname, int serverPort, String id, String deviceID) {
		super(name, handler, serverHostname, serverPort, id, deviceID);
	}

	public RegisterTaskCompatible(String name, Handler handler,
			InetSocketAddress server, String id, String deviceID) {
		super(name, handler, server, id, deviceID);
	}
	
	/**
	 * @param listNum the serverNum decided by client
	 */
	public RegisterTaskCompatible(String name, Handler handler, String serverHostname, int serverPort, String id, String deviceID, int listNum) {
		super(name, handler, serverHostname, serverPort, id, deviceID, listNum);
	}
	
	public RegisterTaskCompatible(String name, Handler handler, InetSocketAddress server, String id, String deviceID, int listNum) {
		super(name, handler, server, id, deviceID, listNum);
	}
	
	@Override
	public void run() {
		try {
			// Connect to p2pss server
			
			if(server.isUnresolved()) server = new InetSocketAddress(server.getHostName(), server.getPort());
			
						
			socketChannel = SocketChannel.open();
			replyHandler.obtainMessage(MessageType.RegisterConnecting.ordinal(), server).sendToTarget();
			// Only the connect is wrapped, so a failure here sends RegisterConnectedFail instead
			// of RegisterFail; the return still runs the outer finally, which closes the channel.
			try {
				socketChannel.socket().connect(server, 5000);
			} catch (Exception e) {
				replyHandler.obtainMessage(MessageType.RegisterConnectedFail.ordinal(), e.getMessage()).sendToTarget();
				return;
			}
			
			replyHandler.obtainMessage(MessageType.RegisterConnected.ordinal(), server).sendToTarget();
			
			br = new BufferedReader(new InputStreamReader(socketChannel.socket().getInputStream()));
			bw = new BufferedWriter(new OutputStreamWriter(socketChannel.socket().getOutputStream()));
			
			// Get remote peer address	
			Bundle peerBundle = getService2(deviceID);
			// Same public IP: connect directly to the peer's internal address
			if(peerBundle.getString("IP").equals(getMyIP())) {
				// getMyIP is a second request on the same connection, made after SERVICE2. When
				// both public addresses match, the peer's internal address is reported with Mode
				// TCP, whatever PROTOCOL said.
				Bundle b = new Bundle();
				b.putString("serverAddress", server.getAddress().getHostAddress());
				b.putInt("serverPort", server.getPort());
				b.putString("Mode", "TCP");
				b.putString("RemoteIP", peerBundle.getString("IIP"));
				b.putInt("RemotePort", peerBundle.getInt("IPORT"));
				Message m = replyHandler.obtainMessage(MessageType.GotPeerAddress.ordinal());
				m.setData(b);
				m.sendToTarget();
				
				// Returning skips the protocol branches; the finally block still closes the
				// connection.
				return;
			}
			
			String transport = peerBundle.getString("PROTOCOL");
			if(transport.equalsIgnoreCase("TCP")) {
				Bundle b = new Bundle();
				b.putString("serverAddress", server.getAddress().getHostAddress());
				b.putInt("serverPort", server.getPort());
				b.putString("Mode", "TCP");
				b.putString("RemoteIP", peerBundle.getString("IP"));
				b.putInt("RemotePort", peerBundle.getInt("PORT"));
				Message m = replyHandler.obtainMessage(MessageType.GotPeerAddress.ordinal());
				m.setData(b);
				m.sendToTarget();
			} else if(transport.equalsIgnoreCase("UDP")) {
				
				Bundle hole = getMyUDPHole(server);
				// b is filled in two stages: remote address and convNum come from the pinhole path
				// or the fallback, and the common keys are added after both.
				Bundle pinhole, b = new Bundle();
				int convNum;
				
				try {
					// Only a RegisterException from preparePinhole or invitePinsess, meaning an
					// unmatched reply, triggers the fallback. getMyUDPHole sits outside this try,
					// so its failure goes straight to RegisterFail, and the dummy packet may
					// already have been sent when invitePinsess fails.
					pinhole = preparePinhole(hole.getString("global_address"), hole.getInt("global_port"), deviceID);
					
					int hops;
					try {
						hops = HopProbe.probe(hole.getString("global_address"), 8, 1);
					} catch (HopProbe.ProbeException e) {
						Log.d(getClass().getName(), e.getMessage());
						hops = -1;
					}
					if (hops<0)
						hops=2;
					else
						++hops;
					
					sendDummyTTLPacket(hole.getInt("local_port"), pinhole.getString("EIP"), pinhole.getInt("EPORT"), hops);
					
					convNum = invitePinsess(hole.getString("global_address"), hole.getInt("global_port"), deviceID, pinhole.getInt("IPORT"));
					
					b.putString("RemoteIP", pinhole.getString("EIP"));
					b.putInt("RemotePort", pinhole.getInt("EPORT"));
				} catch (RegisterException e) {
					// Pinhole negotiation failed: fall back to a UDP session invite
					Bundle invite = inviteRemoteUDP(new InetSocketAddress(hole.getString("global_address"), hole.getInt("global_port")), myID, deviceID);
					// The fallback sends our public UDP mapping with myID and deviceID; RemoteIP,
					// RemotePort and the conversation number come from its 102 TRYING reply. If
					// that reply does not match either, the outer catch reports RegisterFail.
					convNum = invite.getInt("CONV");
					b.putString("RemoteIP", invite.getString("IP"));
					b.putInt("RemotePort", invite.getInt("PORT"));
				}
				
								
				b.putString("serverAddress", server.getAddress().getHostAddress());
				b.putInt("serverPort", server.getPort());
				b.putString("Mode", "UDP");
				b.putInt("LocalUDPPort", hole.getInt("local_port"));
				b.putInt("ConversationNumber", convNum);
				
				Message m = replyHandler.obtainMessage(MessageType.GotPeerAddress.ordinal());
				m.setData(b);
				m.sendToTarget();
			} else {
				Log.e(getClass().getName(), "UNKONW PROTOCOL");
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			// Reached for failures after connecting, including a failed fallback invite; obj is
			// the exception message.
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
}
