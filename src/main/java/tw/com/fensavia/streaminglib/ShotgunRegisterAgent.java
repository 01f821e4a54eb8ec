/*
 * Resolves the name server hostname to every address it has and starts one registration task per
 * address, all running at once. The tasks post their results back through this agent's handler,
 * which forwards a single outcome to the UI handler. The first GotPeerAddress wins, and the finish
 * flag mutes everything after it. Failures are counted against shootCount, which run sets, so
 * start must be called before results can be judged. Once every task has failed, the UI gets
 * either a device-offline message or a server-unreachable message that carries the address list.
 */
package tw.com.fensavia.streaminglib;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ShotgunRegisterAgent extends HandlerThread {
    private Handler mainUIHandler;
    private Handler handler;
    /**
     * Set by the first GotPeerAddress. After that, later successes and failures send nothing to
     * the UI.
     */
    private boolean finish = false;
    private int shootCount = 0;
    private int failCount = 0;
    private boolean compatibleMode = false;
    /**
     * Becomes true once any task gets RegisterFail. When all tasks have failed, it makes the agent
     * report the device as offline rather than the server as unreachable.
     */
    private boolean deviceNotFound = false;
    /**
     * Built in run as the addresses are resolved, and sent with the server-unreachable failure.
     */
    private String ipList = "";
    private int ipListCount = 0;
    private final String NAMESERVER_HOSTNAME;
    private final int NAMESERVER_SERVICEPORT;
    private String myID;
    private String deviceID;
    public ShotgunRegisterAgent(Handler mainUIHandler, String name, String hostname, int servicePort, String myID, String deviceID) {
        super(name);
        this.mainUIHandler = mainUIHandler;
        this.NAMESERVER_HOSTNAME = hostname;
        this.NAMESERVER_SERVICEPORT = servicePort;
        this.myID = myID;
        this.deviceID = deviceID;
        // A Handler made without a Looper binds to the Looper of the thread running this
        // constructor. Task results are therefore handled on that thread, not on this
        // HandlerThread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                final Bundle bundle;
                Message mainMsg;

                // Message types other than the three below are ignored.
                switch (MessageType.get(msg.what)){
                    case GotPeerAddress:
                        if(!finish) {
                            Log.d(getName(), "GotPeerAddress");

                            bundle = msg.getData();
                            // The same bundle goes to the UI twice: first as a request to save the
                            // preferred address, then as the success report.
                            mainMsg = mainUIHandler.obtainMessage(MessageType.SavePreferAddress.ordinal());
                            mainMsg.setData(bundle);
                            mainMsg.sendToTarget();

                            mainMsg = mainUIHandler.obtainMessage(MessageType.GotPeerAddress.ordinal());
                            mainMsg.setData(bundle);
                            mainMsg.sendToTarget();

                            finish = true;
                        }
                        break;
                    case RegisterFail:
                        Log.d(getName(), "ShutgunRegisterFail");

                        failCount++;
                        deviceNotFound = true; //Server responsed, then device does not exist.
                        if(!finish){
                            // A failure is reported only once failCount, which counts both kinds
                            // of failure, reaches the number of tasks, one per address.
                            if(failCount >= shootCount){
                                mainUIHandler.sendEmptyMessage(MessageType.ShutgunFailDeviceOffline.ordinal());
                            }
                        }
                        break;
                    case RegisterConnectedFail:
                        Log.d(getName(), "ShutgunRegisterFail, connect to server fail");

                        failCount++;
                        if(!finish){
                            if(failCount >= shootCount){
                                // Example with three addresses: one RegisterFail and two
                                // RegisterConnectedFail bring failCount to 3 with deviceNotFound
                                // true, so the UI hears the device is offline. Three connect
                                // failures give the server-unreachable message instead.
                                if(deviceNotFound){
                                    mainUIHandler.sendEmptyMessage(MessageType.ShutgunFailDeviceOffline.ordinal());
                                } else {
                                    Bundle data = new Bundle();
                                    data.putInt("Server IP List Number", ipListCount);
                                    data.putString("Server IP List", ipList);
                                    mainMsg = mainUIHandler.obtainMessage(MessageType.ShutgunFailNotConnectServer.ordinal());
                                    mainMsg.setData(data);
                                    mainMsg.sendToTarget();
                                }
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * compatibleMode makes run start RegisterTaskCompatible in place of RegisterTask.
     */
    public ShotgunRegisterAgent(Handler mainUIHandler, String name, String hostname, int servicePort, String myID, String deviceID, boolean compatibleMode) {
        this(mainUIHandler, name, hostname, servicePort, myID, deviceID);
        this.compatibleMode = compatibleMode;
    }

    public String getMyID(){
        return myID;
    }

    public String getDeviceID(){
        return deviceID;
    }

    /**
     * The tasks post their results to this handler.
     */
    public Handler getHandler(){
        return handler;
    }

    @Override
    public void run() {
        ArrayList<RegisterTask> agents;
        Bundle data;

        try {
            // getAllByName either returns the resolved addresses or throws UnknownHostException,
            // which the catch below handles.
            InetAddress[] ips = InetAddress.getAllByName(NAMESERVER_HOSTNAME);
            agents = new ArrayList<>();
            // Counted before any task starts, so a task failing early waits for the others.
            shootCount = ips.length;

            for (InetAddress ip : ips) {
                data = new Bundle();
                data.putString("serverAddress", ip.getHostAddress());
                data.putInt("serverPort", NAMESERVER_SERVICEPORT);
                data.putString("myID", myID);
                data.putString("deviceID", deviceID);

                // Each address is prefixed with a newline and a tab; two addresses give ipListCount
                // 2 and two indented lines.
                ipList = ipList.concat("\n\t" + ip.getHostAddress());
                ipListCount+=1;

                if(compatibleMode){
                    // Each task also receives the total number of addresses.
                    agents.add(new RegisterTaskCompatible("RT", handler, new InetSocketAddress(ip, NAMESERVER_SERVICEPORT), myID, deviceID, ips.length));
                } else {
                    agents.add(new RegisterTask("RT", handler, new InetSocketAddress(ip, NAMESERVER_SERVICEPORT), myID, deviceID, ips.length));
                }
                // Each task starts as soon as it is added, so they connect in parallel.
                agents.get(agents.size()-1).start();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // The lookup failed and no task was started. The exception message becomes the message
            // object.
            mainUIHandler.obtainMessage(MessageType.ShutgunFailGetServerIpFail.ordinal(), e.getMessage()).sendToTarget();
        }
    }
}
