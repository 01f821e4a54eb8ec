/*
 * Wraps the QR scanning round trip for an owning Activity and adds a connectivity check. The
 * Activity constructor runs DBQRScan's two availability checks once. Callers start with doScan(),
 * then in onActivityResult use isScaning() to tell a scan result from other results before passing
 * the intent to parseActivityResult().
 */
package tw.com.fensavia.rxdblib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileOutputStream;

/**
 * Starts DBQRScan and reads back its result. _scanning stays true from doScan() until
 * getScanResult() runs.
 */
public class DBQRItem {
    private Activity _myMainActivity;
    private Context _nowContext = null;
    private String ZXingDownloadPath = "http://zxing.googlecode.com/files/";
    private String ZXingPrexFileName = "BarcodeScanner";
    private String ZXingFileName = "BarcodeScanner4.5";
    private String ZXingFileExName = "apk";
    private String CurrentTempPath = "";
    private String CurrentTempDirectory = "";
    private String apkPath = "apk";
    private boolean _zxingOK = false;
    private boolean _zxingDLOK = false;
    private boolean _zxingInstallFail = false;
    private boolean _go2GooglePlay = false;
    private FileOutputStream fos;
    private String TAG = "Check QR APP";
    private boolean _checkGooglePlayService = false;
    private boolean _checkQRScanClass = false;
    private boolean _scanning = false;


    /**
     * Both checks run at once on the calling thread; isQRScanClass builds a detector and
     * test-decodes an image.
     */
    public DBQRItem(Activity mainActivity) {
        _myMainActivity = mainActivity;
        _nowContext = _myMainActivity.getBaseContext();

        _checkGooglePlayService = DBQRScan.isGooglePlayServicesAvailable(_myMainActivity);
        _checkQRScanClass = DBQRScan.isQRScanClass(_nowContext);
    }

    /**
     * Sets only the context; doScan() uses _myMainActivity, so it requires the Activity
     * constructor.
     */
    public DBQRItem(Context context){
        _nowContext = context;
    }
    /**
     * The flag is set right after the launch call, which returns before the scan activity runs, so
     * it is already true when any result comes back.
     */
    public  void doScan(){
        Intent zxingIntent = new Intent(_myMainActivity.getBaseContext(), DBQRScan.class);

        _myMainActivity.startActivityForResult(zxingIntent, 0);
        _scanning = true;
    }

    public boolean isScaning(){
        return _scanning;
    }
    /**
     * The extra key must match the one DBQRScan writes. Returns null when the extra is absent,
     * e.g. after a cancelled scan, or when there is no intent, after Back.
     */
    public String getScanResult(Intent intent){
        // Cleared before the null check, so a Back press with no intent also ends the pending
        // scan.
        _scanning = false;
        if (intent == null) return null;
        String result = intent.getStringExtra(_nowContext.getString(DBGetResource.getResourseIdByName(_nowContext.getPackageName(),"string","qrcode_intent_result_name")));
        String format = intent.getStringExtra(_nowContext.getString(DBGetResource.getResourseIdByName(_nowContext.getPackageName(),"string","qrcode_intent_result_format_name")));
        return result;
    }

    /**
     * requestCode and resultCode are ignored; only the presence of the result extra decides what
     * is returned.
     */
    public String parseActivityResult(int requestCode, int resultCode, Intent intent){
        return getScanResult(intent);
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) _nowContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network means offline; a connection still being set up counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
