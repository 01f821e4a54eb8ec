/*
 * Shows a bundled open-source notice and gives a TextView link styling. display() looks for the
 * notice in the app's cache directory under the name in the string resource open_source_info_file.
 * On first use it copies the notice there from the assets through CopyAssetToCache() and
 * CopyFile(), then hands it to a viewer app as a content URI through FileProvider.
 * makeTextViewHyperLink() only restyles text; the caller attaches the click that calls display().
 */
package tw.com.fensavia.rxdblib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBOpenSourceInfo {


    /**
     * Needs a FileProvider declared with authority <package name>.fileProvider covering the cache
     * directory, or getUriForFile() throws IllegalArgumentException.
     */
    public static void display(Activity activity) {
        File file = new File(activity.getBaseContext().getCacheDir(), activity.getString(DBGetResource.getResourseIdByName(activity.getBaseContext().getPackageName(),"string","open_source_info_file")));

        if (!file.exists()) {
            CopyAssetToCache(activity);
            // The File is rebuilt and exists() checked again because a failed copy deletes its
            // partial file; in that case nothing is launched.
            file = new File(activity.getBaseContext().getCacheDir(), activity.getString(DBGetResource.getResourseIdByName(activity.getBaseContext().getPackageName(),"string","open_source_info_file")));
        }
        if (file.exists()) {
            Uri path = FileProvider.getUriForFile(activity, activity.getBaseContext().getPackageName() + ".fileProvider", file);

            // The type comes from the file name's extension, e.g. a name ending in .pdf gives
            // application/pdf; a missing or unknown extension gives a null type.
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).getPath());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            Intent intent = new Intent(Intent.ACTION_VIEW);


            intent.setDataAndType(path, type);
            // setFlags replaces all flags, so it must come before addFlags; the read grant lets
            // the viewer open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Request code 0 is also used by DBQRItem.doScan(); DBUpgradeActivity tells the two
            // results apart with DBQRItem.isScaning(), not by the code.
            activity.startActivityForResult(intent, 0);
        }
    }

    public static void makeTextViewHyperLink(TextView tv) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(tv.getText());
        // One URLSpan covers the whole text so it is drawn as a link; the "#" target is not opened
        // anywhere in this code.
        ssb.setSpan(new URLSpan("#"), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    private static void CopyAssetExternal(Activity activity) {
        try {
            InputStream input = activity.getAssets().open(activity.getString(DBGetResource.getResourseIdByName(activity.getBaseContext().getPackageName(),"string","open_source_info_file")));
            OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(DBGetResource.getResourseIdByName(activity.getBaseContext().getPackageName(),"string","app_name")) + "/"+activity.getString(DBGetResource.getResourseIdByName(activity.getBaseContext().getPackageName(),"string","open_source_info_file")));
            CopyFile(input, output);
            input.close();
            output.flush();
            output.close();

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Overwrites the cached copy with the asset. On an IOException the partial copy is deleted, so
     * display() decides by checking whether the file exists.
     */
    private static void CopyAssetToCache(Activity activity) {
        File cacheFile = new File(activity.getBaseContext().getCacheDir(), activity.getString(DBGetResource.getResourseIdByName(activity.getBaseContext().getPackageName(),"string","open_source_info_file")));
        try {
            InputStream input = activity.getAssets().open(activity.getString(DBGetResource.getResourseIdByName(activity.getBaseContext().getPackageName(),"string","open_source_info_file")));
            OutputStream output = new FileOutputStream(cacheFile);
            CopyFile(input, output);
            input.close();
            output.flush();
            output.close();

        } catch (IOException e) {
            e.printStackTrace();
            cacheFile.delete();
        }
    }

    /**
     * Copies in 1024-byte chunks until read() returns -1, writing only the bytes read; e.g. a
     * 2500-byte asset is written as 1024, 1024 and 452 bytes. The callers close both streams.
     */
    private static void CopyFile(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int read;

        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }


}
