/*
 * Registers this device and app with a push server through three HTTPS GET requests in a fixed
 * order: register the device, register the client token, then map the token to the device. Each
 * step runs only if the one before succeeded. All URLs are built once in the constructor. run
 * makes blocking network calls, so it belongs on a worker thread. Only a full success posts
 * SetNotificationResult to the handler; any failure just logs and returns.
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

public class RegPush implements Runnable {

    private Activity _activity = null;

    private Handler handler = null;

    private URL regServerUrl = null;
    private URL regClientUrl = null;
    private URL regMapUrl = null;

    private String regId = null;
    private String did = null;

    private String TAG = "RegPush";

    private String regServerUrlString = null;
    private String regClientUrlString = null;
    private String regMapUrlString  = null;

    private String regServerDeviceTypeString = "WDVR";
    private String regServerDeviceVersionString = "S2231";

    public RegPush(Activity av, Handler h, String regId, String did) {

        _activity = av;
        handler = h;

        this.regId = regId;
        this.did = did;

        // The device id is prefixed with the unreg_did string resource, and the mapping URL uses
        // the same prefix, so both requests name the same device.
        regServerUrlString = String.format("https://push-server.example/apns.php?cmd=reg_server&did=%s&device_type=%s&device_version=%s",
                _activity.getString(R.string.unreg_did) + this.did, regServerDeviceTypeString, regServerDeviceVersionString);

        regClientUrlString = String.format("https://push-server.example/apns.php?cmd=reg_client&token=%s&appid=%s&pst=gcm",
                this.regId, _activity.getString(R.string.unreg_app_id));
        regMapUrlString = String.format("https://push-server.example/apns.php?cmd=reg_mapping&token=%s&did=%s&appid=%s&pst=gcm",
                this.regId, _activity.getString(R.string.unreg_did) + this.did, _activity.getString(R.string.unreg_app_id));

        try {
            regServerUrl = new URL(regServerUrlString);
            regClientUrl = new URL(regClientUrlString);
            regMapUrl = new URL(regMapUrlString);
        } catch (MalformedURLException e) {
            Log.d(TAG, "get url fail");
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole response and returns true if any line contains one of the two success
     * phrases. If an IOException occurs partway through, it returns whatever was found before the
     * error. Closing the reader in finally also closes the connection's stream.
     */
    private boolean checkAccess(InputStream inputStream) {
        boolean state = false;

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                Log.d(TAG, "checkAccess line : " + line);
                if (line.contains("is OK") || line.contains("Success to register")) {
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
     * Any IOException gives false, including an HTTP error status, which makes getInputStream
     * throw. The connection is disconnected on both paths.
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

    private boolean checkRegServer() {
        Log.d(TAG, "checkUnRegMap : " + regServerUrlString);
        return checkUrlConnection(regServerUrl);
    }

    private boolean checkRegClient() {
        Log.d(TAG, "checkUnRegMap : " + regClientUrlString);
        return checkUrlConnection(regClientUrl);
    }

    private boolean checkRegMap() {
        Log.d(TAG, "checkUnRegMap : " + regMapUrlString);
        return checkUrlConnection(regMapUrl);
    }

    @Override
    public void run() {

        // The client and mapping steps depend on the earlier registrations, so each failure stops
        // the sequence.
        if (checkRegServer()) {
            Log.d(TAG, "reg_server ok");
        } else {
            Log.d(TAG, "reg_server fail");
            return;
        }

        if (checkRegClient()) {
            Log.d(TAG, "reg_client ok");
        } else {
            Log.d(TAG, "reg_client fail");
            return;
        }

        if (checkRegMap()) {
            Log.d(TAG, "reg_mapping ok");
            // arg1 1 signals that notifications are now registered; UnRegPush posts the same
            // message type with arg1 0.
            handler.obtainMessage(MessageType.SetNotificationResult.ordinal(), 1, 0).sendToTarget();
        } else {
            Log.d(TAG, "reg_mapping fail");
        }
    }
}
