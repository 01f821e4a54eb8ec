/*
 * Opens a relayed TCP link to targetID on its own thread in two steps. It sends INVITE RELAY to
 * hostname:port, which returns a relay address, port and conversation number, and then closes that
 * connection. It connects to the returned relay and sends REQUEST RELAY with that conversation
 * number. On a 200 OK reply, the still-open channel itself goes to the handler as RelayConnected,
 * and any failure closes the channel and sends RelayConnectionFail.
 */
package tw.com.fensavia.streaminglib;

import android.os.Bundle;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelayAgent extends Thread {
	private Handler handler;
	private String targetID;
	private SocketChannel channel;
	private String hostname;
	private int port;
	
	public RelayAgent(String name, Handler handler, String hostname, int port, String targetID) {
		super(name);
		this.handler = handler;
		this.hostname = hostname;
		this.port = port;
		this.targetID = targetID;
	}
	
	@Override
	public void run() {
		try {
			// Name lookup happens here on the worker thread; if it fails, the address stays
			// unresolved and the connect below throws.
			InetSocketAddress relay = new InetSocketAddress(hostname, port);
			handler.obtainMessage(MessageType.RelayConnecting.ordinal(), relay).sendToTarget();
			
			channel = SocketChannel.open();
			channel.socket().connect(relay, 5000);
			Bundle response = inviteRelay(channel, targetID);
			// The invite connection is needed only for its reply and is closed before the relay is
			// contacted.
			channel.close();
			
			// Connect to the relay server returned by the invite
			channel = SocketChannel.open();
			channel.socket().connect(new InetSocketAddress(response.getString("RELAY"), response.getInt("PORT")), 5000);
			requestRelay(channel, response.getInt("CONV"));
			// The channel is deliberately left open: whoever handles RelayConnected takes it over
			// and must close it.
			handler.obtainMessage(MessageType.RelayConnected.ordinal(), channel).sendToTarget();
		} catch(Exception e) {
			// Closes whichever channel was current at failure time; if that is the already closed
			// invite channel, closing it again has no effect.
			try {
				if(channel != null) channel.close();
			} catch(Exception e1) {
				e1.printStackTrace();
			}
			handler.obtainMessage(MessageType.RelayConnectionFail.ordinal(), e.getMessage()).sendToTarget();
			e.printStackTrace();
		}
	}
	
	private Bundle inviteRelay(SocketChannel channel, String targetID) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(channel.socket().getInputStream()));
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(channel.socket().getOutputStream()));
		
		bw.write("INVITE RELAY ID=000 TID=" + targetID + "\n\n");
		bw.flush();
		String response = "";
		String line;
		
		while((line = br.readLine()) != null) {
			if(line.length() > 0) {
				response += line + "\n";
			} else {
				break;
			}
		}
		
		// The status line must equal "200 OK" exactly, in this case, because matches() tests the
		// whole string. A reply with no second line makes lines[1] throw, and an empty reply fails
		// the status check.
		String[] lines = response.split("\n");
		if(!lines[0].matches("200 OK")) throw new Exception("Invite relay response error " + lines[0]);
		
		Matcher m = Pattern.compile("RELAY=(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}) PORT=(\\d{1,5}) PROTOCOL=(TCP|UDP) CONV=(\\d+)", Pattern.CASE_INSENSITIVE).matcher(lines[1]);
		if(m.matches()) {
			Bundle b = new Bundle();
			b.putString("RELAY", m.group(1));
			b.putInt("PORT", Integer.parseInt(m.group(2)));
			b.putInt("CONV", Integer.parseInt(m.group(4)));
			
			return b;
		}
		throw new Exception("Invite relay response bad");
	}
	
	private void requestRelay(SocketChannel channel, int conv) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(channel.socket().getInputStream()));
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(channel.socket().getOutputStream()));
		
		bw.write("REQUEST RELAY CONV=" + conv + "\n\n");
		bw.flush();
		String response = "";
		String line;
		
		while((line = br.readLine()) != null) {
			if(line.length() > 0) {
				response += line + "\n";
			} else {
				break;
			}
		}
		
		String[] lines = response.split("\n");
		// Only the status line is checked; any further reply lines are ignored.
		if(!lines[0].matches("200 OK")) throw new Exception("Request relay response fail" + lines[0]);
	}
}
