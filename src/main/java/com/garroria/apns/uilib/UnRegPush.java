/*
 * Removes this app's token-to-device mapping on the push server with an HTTPS GET. On success it
 * posts SetNotificationResult to the handler with arg1 0; a failure only logs. The constructor
 * builds both the client and the mapping URLs, and run sends the mapping request. The request
 * blocks on the network, so run belongs on a worker thread.
 */
package com.garroria.apns.uilib;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import tw.com.fensavia.streaminglib.MessageType;

public class UnRegPush implements Runnable {

    private Activity _activity = null;

    private Handler handler = null;

    private URL unRegClientUrl = null;
    private URL unRegMapUrl = null;

    private String regId = null;
    private String did = null;

    private String TAG = "UnRegPush";

    private String unRegClientUrlString = null;
    private String unRegMapUrlString  = null;

    public UnRegPush(Activity av, Handler h, String regId, String did) {

        _activity = av;
        handler = h;

        this.regId = regId;
        this.did = did;

        unRegClientUrlString = String.format("https://push-server.example/apns.php?cmd=unreg_client&token=%s&appid=%s&pst=gcm",
                this.regId, _activity.getString(R.string.unreg_app_id));
        // The device id gets the same unreg_did prefix that RegPush uses, so this request names
        // the device that was registered.
        unRegMapUrlString = String.format("https://push-server.example/apns.php?cmd=unreg_mapping&token=%s&did=%s&appid=%s&pst=gcm",
                this.regId, _activity.getString(R.string.unreg_did) + did, _activity.getString(R.string.unreg_app_id));

        try {
            unRegClientUrl = new URL(unRegClientUrlString);
            unRegMapUrl = new URL(unRegMapUrlString);
        } catch (MalformedURLException e) {
            Log.d(TAG, "get url fail");
            e.printStackTrace();
        }
    }

    /**
     * Returns true if any response line contains "is OK". Unlike RegPush, it does not accept the
     * register-success phrase. If reading fails partway, it returns what was found before the
     * error.
     */
    private boolean checkAccess(InputStream inputStream) {
        boolean state = false;

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                Log.d(TAG, "checkAccess line : " + line);
                if (line.contains("is OK")) {
                    state = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return state;
    }

    /**
     * Any IOException, including an HTTP error status thrown by getInputStream, gives false; the
     * connection is disconnected either way.
     */
    private boolean checkUrlConnection(URL url) {

        boolean ret = false;

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)url.openConnection();
            ret = checkAccess(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return ret;
    }

    private boolean checkUnRegClient() {
        Log.d(TAG, "checkUnRegMap : " + unRegClientUrlString);
        return checkUrlConnection(unRegClientUrl);
    }

    private boolean checkUnRegMap() {
        Log.d(TAG, "checkUnRegMap : " + unRegMapUrlString);
        return checkUrlConnection(unRegMapUrl);
    }

    @Override
    public void run() {

        if (checkUnRegMap()) {
            Log.d(TAG, "unreg_mapping ok");
            // arg1 0 tells the handler notifications are now off, the counterpart of RegPush's 1.
            handler.obtainMessage(MessageType.SetNotificationResult.ordinal(), 0, 0).sendToTarget();
        } else {
            Log.d(TAG, "unreg_mapping fail");
        }
    }
}
