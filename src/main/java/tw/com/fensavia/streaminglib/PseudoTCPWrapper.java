/*
 * Relays bytes between one local TCP connection and a native session on its own HandlerThread.
 * run() listens on a system-chosen local port, posts that address to the handler, accepts one
 * client, then calls native init() and connect(), reporting each stage as a MessageType message.
 * Once connected, run() forwards what the client writes into native send(), while a second thread
 * forwards native recv() output back to the client. quit() or connectClose() end the session, and
 * the running and pseudotcpClosed flags are shared by both threads and the caller.
 */
package tw.com.fensavia.streaminglib;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class PseudoTCPWrapper extends HandlerThread 
{
	/**
	 * init, connect, send and recv report failure by returning -1, which is the only failure the
	 * code below checks for.
	 */
	public  static native int getErrno();
	public  static native int init(int conv, int localPort);
	public  static native int send(byte []buffer, int length, int i32MP_ID);
	public  static native int recv(byte []buffer, int buffer_size, int i32MP_ID);
	public  static native int connect(String dstAddr, int dstPort, int i32MP_ID);
	public  static native int close();
	

	private SocketChannel socketChannel;
	private ServerSocketChannel serverSocketChannel;
	private Selector socketSelector;
	private Handler handler;
	private InetSocketAddress remoteAddress;
	private InetSocketAddress localAddress;
	private Thread recvThread;
	/**
	 * Written by the caller of quit() or connectClose() and read by run() and the receive thread,
	 * hence volatile; clearing it stops both loops.
	 */
	private volatile boolean running = true;
	/**
	 * Guards the native close() so that once one path has called it the others skip it; the
	 * receive thread also reads it to tell a deliberate close from a lost link.
	 */
	private boolean pseudotcpClosed = false;
	/**
	 * Cleared by connectClose() so that quit() no longer waits for run() to finish.
	 */
	private boolean threadJoin = true;
	
	/**
	 * Passed to native init() as its local port.
	 */
	private int port;
	private int conv;
	private ByteBuffer buffer;
	
	static
	{
		System.loadLibrary("pseudotcp_jni");
	}
	
	public PseudoTCPWrapper(String name, Handler handler, InetSocketAddress remoteAddress, int conv, int port) 
	{
		super(name);
		
		this.handler = handler;
		this.remoteAddress = remoteAddress;
		this.conv = conv;
		this.port = port;
		// Holds one read from the local client; its backing array and the byte count go straight
		// to native send().
		buffer = ByteBuffer.allocate(65536).order(ByteOrder.BIG_ENDIAN);
	}

	public void setAddress(InetSocketAddress remoteAddr)
	{
		this.localAddress = remoteAddr;
	}
	
	public void run()
	{
        try 
        {
        	socketSelector = Selector.open();
        	serverSocketChannel = ServerSocketChannel.open();
        	serverSocketChannel.configureBlocking(false);
        	serverSocketChannel.socket().setReuseAddress(true);
        	// Port 0 lets the system choose a free port; the port actually bound is read back
        	// below and sent to the handler.
        	serverSocketChannel.socket().bind(new InetSocketAddress(InetAddress.getLocalHost(), 0));
        	serverSocketChannel.register(socketSelector, SelectionKey.OP_ACCEPT);
        	
        	Bundle b = new Bundle();
        	b.putString("RemoteIP", serverSocketChannel.socket().getInetAddress().getHostAddress());
        	b.putInt("RemotePort", serverSocketChannel.socket().getLocalPort());
        	// Posted before select() so the receiver can connect a client to the listening socket;
        	// the accept key is the only one registered, so select() blocks until something
        	// connects.
        	Message msg = handler.obtainMessage(MessageType.StartTCPConnection.ordinal());
        	msg.setData(b);
        	msg.sendToTarget();
        	
        	int readyChannels = socketSelector.select();
        	
        	Log.d(getName(), "readyChannels = " + readyChannels);
        	
        	Set<SelectionKey> selectedKeys = socketSelector.selectedKeys();
        	Iterator<SelectionKey> keyIterator = selectedKeys.iterator();
        	
        	while(keyIterator.hasNext()) 
        	{
        		SelectionKey key = keyIterator.next();
        		// Selected keys must be removed by hand, or the next select reports the same key
        		// again; removed before the accept closes the selector whose set this is.
        		keyIterator.remove();
        		
        		if(key.isAcceptable()) 
        		{
        			Log.d(getName(), "accept");
        			
                    // a connection was accepted by a ServerSocketChannel.
        			socketChannel = serverSocketChannel.accept();
            		socketChannel.configureBlocking(false);
            			
            		// Closing the first selector drops the accept registration, so the new
            		// selector watches only the accepted channel for reads and no second client is
            		// taken.
            		socketSelector.close();
            		socketSelector = Selector.open();
            		socketChannel.register(socketSelector, SelectionKey.OP_READ);

                } 
        	}
        	
        	Log.d(getName(), "init");
        	
    		// The constructor's port is passed as the native localPort argument. -1 means failure.
    		if(init(conv, port) == -1)  
    		{
    			handler.obtainMessage(MessageType.UDPConnectionFail.ordinal(), "Initialize UDP fail").sendToTarget();
    		}
    		else
    		{
    			Log.d(getName(), "connecting...");
    			
    			handler.obtainMessage(MessageType.UDPConnecting.ordinal(), remoteAddress).sendToTarget(); // Start connecting
    			
        		if(connect(remoteAddress.getAddress().getHostAddress(), remoteAddress.getPort(), 5) == -1 )
        		{
        			handler.obtainMessage(MessageType.UDPConnectionFail.ordinal(), "Connection fail").sendToTarget();
        		}
        		else
        		{
        			handler.sendEmptyMessage(MessageType.UDPConnected.ordinal());
        			
        			// UDP connected, now can start TCP recv/send
        			startRecvThread(recvThread);
                    
		            // Each pass forwards whatever the local client has written to the native
		            // session.
		            while(running)
		            {
		                // Select a channel that is ready for reading
		                if(socketSelector.select() == 0)
		                    continue;
		                
		                selectedKeys = socketSelector.selectedKeys();
		                keyIterator = selectedKeys.iterator();
		    	    	
		                while(keyIterator.hasNext()) 
		                {
		                    SelectionKey key = keyIterator.next();
		                    
		                   if(key.isReadable()) 
		                   {
		                	   // clear() sets position 0 and limit to capacity, so the read fills
		                	   // the array from its start and send() gets bytes 0 to n.
		                	   int n = socketChannel.read((ByteBuffer) buffer.clear());
	
		                	   if(n == -1)
		                	   {
		                		   Log.e(getName(), "SocketChannel read fail");
		                		   // break leaves only the key loop; clearing running ends the session
		                		   // instead of selecting the closed channel again and again.
		                		   running = false;
		                		   break;
		                	   }
		                	   
		                	   // Send data to UDP here
		             		   if(send(buffer.array(), n, 5) == -1 )
		             		   {
		             			  Log.e(getName(), "Pseudo TCP send fail");
		             			  running = false;
		             			  break;
		             		   }
		                   }
		                   
		                   keyIterator.remove();
		               }
		           }
        		}
        	}
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
        finally
        {
        	// Runs on every exit, including a failed init or connect and an exception; quit() may
        	// close the same objects too, and closing an already closed channel or selector has no
        	// effect.
        	running = false;
        	if(socketSelector != null)
        	{
        		try
				{
        			socketSelector.close();	
				}
        		catch (Exception e)
				{
					e.printStackTrace();
				}
        	}
        	
        	if(serverSocketChannel != null)
        	{
        		try
				{
        			serverSocketChannel.close();
				}
        		catch (IOException e)
				{
					e.printStackTrace();
				}
        	}
        	
        	if(socketChannel != null)
        	{
        		try
				{
        			socketChannel.close();
				} 
        		catch (IOException e)
				{
					e.printStackTrace();
				}
        	}
        	
        	// Skipped when quit() or connectClose() has already closed the native session.
        	if(pseudotcpClosed == false)
        	{
        		pseudotcpClosed = true;
        		try
				{
        			close();
				} 
        		catch (Exception e)
				{
					e.printStackTrace();
				}
        	}
        }
    }

	/**
	 * Stops the session from the caller's thread: clears running, interrupts the receive thread,
	 * wakes and joins run() unless connectClose() came first, closes the sockets and the native
	 * session if run() has not, then stops the looper and returns super.quit()'s result.
	 */
	public boolean quit()
	{			
		running = false;

		Log.d(getName(), "recvThread.interrupt()");
		try
		{
			if(recvThread != null)
				recvThread.interrupt();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if(threadJoin)  
		{
			Log.d(getName(), "join");
			try 
			{
	        	// Waits for this thread's run() to return, once woken from select(). After
	        	// connectClose() this wait is skipped.
	        	if(socketSelector != null) socketSelector.wakeup();
	        	join();
	        }
	        catch (InterruptedException e) 
	        {
	        	e.printStackTrace();
	        } 
		}
        
		if(socketSelector != null)
    	{
    		try
			{
    			socketSelector.close();	
			}
    		catch (Exception e)
			{
				e.printStackTrace();
			}
    	}
    	
    	if(serverSocketChannel != null)
    	{
    		try
			{
    			serverSocketChannel.close();
			}
    		catch (IOException e)
			{
				e.printStackTrace();
			}
    	}
    	
    	if(socketChannel != null)
    	{
    		try
			{
    			socketChannel.close();
			} 
    		catch (IOException e)
			{
				e.printStackTrace();
			}
    	}
		
    	if(pseudotcpClosed == false)
    	{
    		pseudotcpClosed = true;
    		try
			{
    			close();
			} 
    		catch (Exception e)
			{
				e.printStackTrace();
			}
    	}
		
		Log.d(getName(), "super.quit");
		return super.quit();
	}
	
	/**
	 * Ends the native session without waiting for run(); its loop sees running cleared only when
	 * the current select() returns, and the receive thread, finding pseudotcpClosed set, posts no
	 * Disconnection.
	 */
	public void connectClose()
	{
		running = false;
		threadJoin = false;
		
		if(pseudotcpClosed == false)
    	{
    		pseudotcpClosed = true;
    		try
			{
    			close();
			} 
    		catch (Exception e)
			{
				e.printStackTrace();
			}
    	}
	}
	
	/**
	 * Starts the thread that carries data the other way: native recv() into the local client
	 * socket, until running is cleared, recv fails or a write throws.
	 */
	private void startRecvThread(Thread recvThread)
	{
		recvThread = new Thread("RT")
		{
            public void run() 
            {
				ByteBuffer buffer = ByteBuffer.allocate(4096);
				
				try 
				{
					while(running)
					{
						buffer.clear(); 
						// Each recv fills at most the 4096-byte array and returns the byte count,
						// or -1 to end the loop.
						int n = recv(buffer.array(), buffer.capacity(), 30);
						
						if(n == -1)
						{
							Log.e(getName(), "Pseudo TCP recv fail");
							break;
						}
						
						// With position 0, limit n marks the received bytes; e.g. n = 1200 writes
						// array bytes 0 to 1199.
						buffer.limit(n);
						
						// A non-blocking write may take only part of the buffer, or nothing, so
						// this spins until all n bytes are written.
						while (buffer.remaining() > 0) 
						{
							socketChannel.write(buffer);	
						}    
					}
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// Reached after a recv failure, an IOException from the socket or a cleared
				// running flag; Disconnection is posted only if the native side was not closed
				// through this class.
				if(pseudotcpClosed == false)
					handler.sendEmptyMessage(MessageType.Disconnection.ordinal());
            }
        };
        
        // kept in the field, so that quit() interrupts it
        this.recvThread = recvThread;
        recvThread.start();
	}
}
