/*
 * Full-screen QR scanner activity built on Play services vision. initUI() binds a camera source to
 * a QR-only BarcodeDetector. The camera starts when the preview surface exists and stops when it
 * goes away. The detector's processor returns the first decoded value through setResult() and
 * finishes. The two static checks, used by DBQRItem, report whether vision scanning is switched on
 * by resource and works on the device.
 */
package tw.com.fensavia.rxdblib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class DBQRScan extends Activity {
    private SurfaceView surfaceView;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private static String TAG = "DB_Scan";
    private Context _nowContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initUI(), because the detection callback reads the result key through
        // it.
        _nowContext = getBaseContext();
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the camera and releases it and the detector.
        cameraSource.release();
    }

    private void initUI() {
        setContentView(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(),"layout","rx_list_barcode_scan"));
        surfaceView = (SurfaceView) findViewById(DBGetResource.getResourseIdByName(getBaseContext().getPackageName(),"id","surfaceView"));
        barcodeDetector = new BarcodeDetector.Builder(getBaseContext()).setBarcodeFormats(Barcode.QR_CODE).build();
        cameraSource = new CameraSource.Builder(DBQRScan.this, barcodeDetector).setRequestedPreviewSize(300, 300).setAutoFocusEnabled(true).build();
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Without CAMERA permission the camera is not started and no request is made, so
                // the preview stays blank; permission must be held before this activity is
                // launched.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                try {
                    cameraSource.start(holder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping on surface loss frees the camera; a later surfaceCreated() starts it
                // again.
                cameraSource.stop();
            }
        });
        barcodeDetector.setProcessor(new Detector.Processor<Barcode> () {

            @Override
            public void release() {
                // Runs when the detector is released; it replies RESULT_CANCELED with the
                // launching intent, which lacks the result extra unless a detection already added
                // it.
                setResult(Activity.RESULT_CANCELED, getIntent());
                finish();
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Called for each processed frame; frames without a barcode are skipped, and the
                // first barcode's displayValue goes into the launching intent under the
                // qrcode_intent_result_name key that DBQRItem reads.
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    getIntent().putExtra(_nowContext.getString(DBGetResource.getResourseIdByName(_nowContext.getPackageName(),"string","qrcode_intent_result_name")) , barcodes.valueAt(0).displayValue);
                    setResult(Activity.RESULT_OK,getIntent());
                    finish();
                }
            }
        });
    }


    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        // The UseAndroidVisionForQRCode bool resource turns vision scanning off before Play
        // services are queried.
        if(activity.getBaseContext().getResources().getBoolean(DBGetResource.getResourseIdByName(activity.getBaseContext().getPackageName(),"bool","UseAndroidVisionForQRCode")) == false)
            return false;


        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        // Any status other than SUCCESS, such as missing, disabled or needing an update, counts as
        // unavailable.
        if (status == ConnectionResult.SUCCESS)   return true;
        return false;
    }
    public static boolean isQRScanClass(Context context){
        if(context.getResources().getBoolean(DBGetResource.getResourseIdByName(context.getPackageName(),"bool","UseAndroidVisionForQRCode")) == false)
            return false;

        BarcodeDetector detector;
        try {
            // Looking up both vision classes first turns their absence into a false result through
            // the catch below.
            Class.forName("com.google.android.gms.vision.CameraSource");

            Class.forName("com.google.android.gms.vision.barcode.BarcodeDetector");

            detector =new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.QR_CODE).build();

            // A detector that is not operational cannot decode; it is released before returning
            // false.
            if (!detector.isOperational()) {
                detector.release();
                return false;
            } else {


                Log.d(TAG, "barcode isOperational OK");

                // decode a bundled sample code to verify the detector actually works
                Frame frame = new Frame.Builder().setBitmap(BitmapFactory.decodeResource(context.getResources(), DBGetResource.getResourseIdByName(context.getPackageName(),"drawable","code_0000"))).build();
                SparseArray<Barcode> barcodesTest = detector.detect(frame);
                // Released before the size check, so the detector is freed on both outcomes; the
                // result is true only if the sample yields at least one barcode.
                detector.release();

                if (barcodesTest.size() == 0) return false;
                Log.d(TAG, "barcode try to detect OK");

                return true;
            }

        } catch (ClassNotFoundException e) {
            // Class not found!
            return false;
        }


    }
}
