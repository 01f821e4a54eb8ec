/*
 * Binds one video channel's decoder to a frame view. It owns a Decoder, or a PlaybackDecoder in
 * playback mode, and updateImage takes each decoded bitmap, draws it with an optional recording
 * icon onto one reused overlay bitmap, shows that overlay, and returns the frame to the decoder's
 * pool. Frame and byte counters become per-interval rates in updateFps and updateKBps. A
 * once-a-second timer, started by resume and stopped by pause, posts an info message to
 * MainActivity.handler. Callers attach views with setView before anything writes labels, and run
 * the decoder with start and stop; changeResolution swaps the decoder and resizes the bitmaps.
 */
package com.garroria.apns.uilib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.channels.Pipe.SourceChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tw.com.fensavia.streaminglib.Decoder;
import tw.com.fensavia.streaminglib.LayoutType;
import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.PlaybackDecoder;
import tw.com.fensavia.streaminglib.Size;

public class Camera {
    private int channel;
    private Decoder decoder;
    /**
     * Counts every updateImage call, including frames skipped when no view is attached.
     * showNoSignal resets it to zero, and takePhoto acts only while it is positive.
     */
    private int frameCount = 0;
    private Activity _myActivity;
    private ImageView imageView;
    private TextView textViewCh;
    private TextView textViewFps;
    private TextView textViewKBps;
    private TextView textViewRes;
    private TextView textViewQuality;
    private Size size;
    /**
     * byteCount is the running total from addByteCount. previousByteCount holds the total at the
     * last updateKBps, so their difference is the amount received in that interval.
     */
    private int byteCount, previousByteCount;
    private Timer timerFps = null;
    private Bitmap takePhotoImage = null;
    private Canvas takePhotoCanvas = null;
    private Bitmap noSignalImage;
    private Frame frameView;
    private int previousFrameCount;
    private boolean isPlayback = false;
    private int playbackChannel;
    private boolean drawRecordIcon = false;
    private boolean isRecording = false;
    /**
     * Multiplier for the record icon size; it starts at 4, and setShowCameras narrows it to 1 or
     * 2.
     */
    private int showCameras = 4;
    private Bitmap recordBitmap;
    private int recordIconWidth, recordIconHeight;
    private int recordIconOffsetX = 20, recordIconOffsetY = 20;
    /**
     * Reused target for compositing: updateImage hands this same bitmap to the image view instead
     * of the decoder's frame.
     */
    private Bitmap bmOverlay;
    private Canvas overlayCanvas;
    private String SAVE_PICTURE_PATH = "";

    private String TAG;

    /**
     * Live-view constructor. The record drawable is scaled to a square of
     * scalerHeight/32*showCameras; for example, a scaler height of 480 gives 480/32*4 = 60 pixels.
     */
    public Camera(Activity activity, int chan, int width, int height,
                  int color, LayoutType layout, SourceChannel sourceChannel) {
        channel = chan;
        size = new Size(width, height, color);
        decoder = new Decoder("D" + channel, MainActivity.handler, channel, width,
                height, color, layout, sourceChannel);
        _myActivity = activity;
        recordBitmap = BitmapFactory.decodeResource(_myActivity.getResources(), R.drawable.record);
        recordIconHeight = recordIconWidth = decoder.getScalerHeight() / 32 * showCameras;
        Bitmap temp = recordBitmap;
        recordBitmap = Bitmap.createScaledBitmap(recordBitmap, recordIconWidth, recordIconHeight, true);
        // createScaledBitmap may return its input when the size already matches, so the source is
        // recycled only when a new bitmap was made.
        if (temp != recordBitmap)
            temp.recycle();

        bmOverlay = Bitmap.createBitmap(decoder.getScalerWidth(), decoder.getScalerHeight(), decoder.getBitmapColorConfig());
        overlayCanvas = new Canvas(bmOverlay);

        // A resource flag decides whether the recording icon is ever drawn on frames.
        drawRecordIcon = _myActivity.getResources().getBoolean(R.bool.DrawRecordIconOnFrame);

        this.TAG = "CH_" + channel;
    }

    /**
     * Unlike the live constructor, this one leaves recordBitmap null and drawRecordIcon false. No
     * record icon is drawn, and setShowCameras returns before rescaling.
     */
    public Camera(Activity activity, int chan, int width, int height,
                  int color, LayoutType layout, SourceChannel sourceChannel, boolean isPlayback) {
        channel = chan;
        size = new Size(width, height, color);

        this.isPlayback = isPlayback;
        if (isPlayback) {
            decoder = new PlaybackDecoder("PD" + channel, MainActivity.handler,
                    channel, width, height, color, layout, sourceChannel);
            this.TAG = "PCH_" + channel;
        } else {
            decoder = new Decoder("D" + channel, MainActivity.handler, channel, width,
                    height, color, layout, sourceChannel);
            this.TAG = "CH_" + channel;
        }

        bmOverlay = Bitmap.createBitmap(decoder.getScalerWidth(), decoder.getScalerHeight(), decoder.getBitmapColorConfig());
        overlayCanvas = new Canvas(bmOverlay);

        _myActivity = activity;
    }

    /**
     * Defaults to a 640x480 stream with color 0.
     */
    public Camera(Activity activity, int chan, LayoutType layout,
                  SourceChannel sourceChannel) {
        this(activity, chan, 640, 480, 0, layout, sourceChannel);
    }

    public Camera(Activity activity, int chan, LayoutType layout,
                  SourceChannel sourceChannel, boolean isPlayback) {
        this(activity, chan, 640, 480, 0, layout, sourceChannel, isPlayback);
    }

    /**
     * Labels are refreshed only in playback mode. updateInfo writes to the text views, so setView
     * must have run first.
     */
    public void setPlaybackChannel(int chan) {
        playbackChannel = chan;
        if (isPlayback) {
            updateInfo();
        }
    }

    /**
     * Snapshots go to a per-channel subfolder numbered from one; for example, channel 0 under "/x"
     * gives "/x/CH1". mkdir creates only that last level, so the parent must already exist.
     */
    public void setSavePath(String path) {
        this.SAVE_PICTURE_PATH = path + "/CH" + (channel + 1);
        File f = new File(SAVE_PICTURE_PATH);
        if (!f.exists()) {
            f.mkdir();
        }
    }

    /**
     * Finds the child views by id inside the given layout. The layout must be a Frame, because it
     * is cast to one and used for privacy-mask refreshes.
     */
    public void setView(RelativeLayout rl) {
        imageView = (ImageView) (rl.findViewById(R.id.imageView));
        textViewCh = (TextView) (rl.findViewById(R.id.textViewCh));
        textViewFps = (TextView) (rl.findViewById(R.id.textViewFps));
        textViewKBps = (TextView) (rl.findViewById(R.id.textViewKBps));
        textViewRes = (TextView) (rl.findViewById(R.id.textViewRes));
        textViewQuality = (TextView) (rl.findViewById(R.id.textViewQuality));

        noSignalImage = generateNoSignalImage();

        if (isPlayback) {
            updateInfo();
        }
        textViewCh.setTextColor(Color.WHITE);
        textViewFps.setTextColor(Color.WHITE);
        // The fps label is hidden, but updateFps still writes to it.
        textViewFps.setVisibility(View.GONE);

        frameView = (Frame) rl;
    }

    public Frame getView() {
        return frameView;
    }

    /**
     * Drops the view references while keeping frameView. Afterwards updateImage only counts frames
     * and draws nothing.
     */
    public void removeView() {
        noSignalImage = null;
        textViewQuality = null;
        textViewRes = null;
        textViewKBps = null;
        textViewFps = null;
        textViewCh = null;
        imageView = null;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Size getSize() {
        return size;
    }

    /**
     * Ignored for live cameras, so only a playback camera can have its decoder replaced.
     */
    public void setDecoder(Decoder decoder) {
        if (isPlayback) {
            this.decoder = decoder;
        }
    }

    public Decoder getDecoder() {
        return decoder;
    }

    public TextView getFpsText() {
        return textViewFps;
    }

    /**
     * A live camera reports its own channel, so callers get a usable channel in either mode.
     */
    public int getPlaybackChannel() {
        if (isPlayback)
            return playbackChannel;
        else
            return channel;
    }

    /**
     * Exceptions from starting the decoder are printed, not passed to the caller.
     */
    public void start() {
        try {
            decoder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates at most one timer; while one exists, repeated calls do nothing. After a one-second
     * delay and then every second, it posts UpdateInfo or PlaybackUpdateInfo with the channel as
     * arg1. The timer thread therefore never touches views itself.
     */
    public void resume() {
        if (timerFps == null) {
            timerFps = new Timer();
            timerFps.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isPlayback) {
                        MainActivity.handler.obtainMessage(
                                MessageType.PlaybackUpdateInfo.ordinal(), channel, 0).sendToTarget();
                    } else {
                        MainActivity.handler.obtainMessage(
                                MessageType.UpdateInfo.ordinal(), channel, 0).sendToTarget();
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * A cancelled Timer cannot be rescheduled, so the field is cleared and the next resume builds
     * a new one.
     */
    public void pause() {
        try {
            timerFps.cancel();
            timerFps.purge();
            timerFps = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quits the decoder and drops it. Clearing the image view releases its hold on the last
     * overlay.
     */
    public void stop() {
        try {
            if (decoder != null)
                decoder.quit();
            decoder = null;

            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-positive sizes are ignored. The old decoder is quit first. Its name and source channel
     * are read before the field is reassigned and passed to a replacement of the same kind. The
     * overlay and record icon are rebuilt at the new scaler size, the new decoder starts, and size
     * is updated last.
     */
    public void changeResolution(int width, int height, int color, LayoutType layout) {
        if (width <= 0 || height <= 0) {
            return;
        }

        // Detached before the overlay is recycled, so the view never draws a recycled bitmap.
        if (imageView != null)
            imageView.setImageBitmap(null);

        decoder.quit();
        if (isPlayback) {
            decoder = new PlaybackDecoder(decoder.getName(), MainActivity.handler,
                    channel, width, height, color, layout, decoder.getSourceChannel());
        } else {
            decoder = new Decoder(decoder.getName(), MainActivity.handler,
                    channel, width, height, color, layout, decoder.getSourceChannel());
        }

        // A replacement is made before the old bitmap is recycled, so overlayCanvas always has a
        // live target.
        if (null != bmOverlay) {
            Bitmap temp = bmOverlay;
            bmOverlay = Bitmap.createBitmap(decoder.getScalerWidth(),
                    decoder.getScalerHeight(), decoder.getBitmapColorConfig());
            overlayCanvas = new Canvas(bmOverlay);
            temp.recycle();
        }
        if (null != recordBitmap) {
            Bitmap temp = recordBitmap;
            Bitmap decoded = BitmapFactory.decodeResource(_myActivity.getResources(), R.drawable.record);
            recordBitmap = decoded;
            // For example, a scaler height of 288 with showCameras 2 gives 288/32*2 = 18 pixels;
            // integer division floors 9.0.
            recordIconHeight = recordIconWidth = decoder.getScalerHeight() / 32 * showCameras;
            recordBitmap = Bitmap.createScaledBitmap(decoded, recordIconWidth, recordIconHeight, true);
            // The freshly decoded drawable and the previous icon are each recycled only if they
            // are not the bitmap now kept.
            if (decoded != recordBitmap)
                decoded.recycle();
            if (temp != recordBitmap)
                temp.recycle();
        }

        decoder.start();
        size = new Size(width, height, color);
    }

    public void changeScalerByLayout(LayoutType layout) {
        decoder.changeScalerByLayoutType(layout);
    }

    public void addByteCount(int count) {
        byteCount += count;
    }

    /**
     * Channel labels are one-based; playback channel 3 shows "CH 4". The rates cover the time
     * since the previous call, so each call also starts a new interval.
     */
    public void updateInfo() {
        if (isPlayback) {
            textViewCh.setText("CH " + (playbackChannel + 1));
        } else {
            textViewCh.setText("CH " + (channel + 1));
        }
        updateFps();
        updateKBps();
        textViewRes.setText(size.toString());
        textViewQuality.setText("");
    }

    /**
     * Shows zero and moves the baseline to the current count, so the next updateFps measures only
     * frames after this point.
     */
    public void clearFps() {
        if (null != textViewFps) {
            textViewFps.setText("0/s");
        }
        previousFrameCount = frameCount;
    }

    /**
     * For example, totals of 10000 and then 13072 give 3072 bytes, shown as "3KB/s". Division
     * floors, so 2047 shows "1KB/s", and anything under 1024 is shown in bytes.
     */
    public void updateKBps() {
        int bytesPerSecond = byteCount - previousByteCount;
        if (null != textViewKBps) {
            if (bytesPerSecond < 1024) {
                textViewKBps.setText(bytesPerSecond + "B/s");
            } else {
                textViewKBps.setText(bytesPerSecond / 1024 + "KB/s");
            }
        }
        previousByteCount = byteCount;
    }

    public void updateFps() {
        int currentFps = frameCount - previousFrameCount;
        if (null != textViewFps) {
            textViewFps.setText(currentFps + "/s");
        }
        previousFrameCount = frameCount;
    }

    /**
     * Returns a frame to the decoder's presentation pool for reuse.
     */
    public void recycleImage(Bitmap bitmap) {
        decoder.presentation().recycledBitmap(bitmap);
    }

    /**
     * Shows one decoded frame. If a snapshot canvas is set, the frame is copied onto it first. The
     * frame counter rises even when no view is attached or the bitmap is already recycled.
     * Exceptions are only printed.
     */
    public void updateImage(Bitmap bitmap) {
        try {
            if (imageView != null && !bitmap.isRecycled()) {
                if (takePhotoCanvas != null) {
                    takePhotoCanvas.drawBitmap(bitmap, new Matrix(), null);
                }

                Bitmap oldOverlay = null, oldRecord = null;
                // overlay() draws the frame at the origin without scaling, so the overlay is
                // resized to match the incoming frame.
                if (bmOverlay.getHeight() != bitmap.getHeight()
                        || bmOverlay.getWidth() != bitmap.getWidth()) {
                    oldOverlay = bmOverlay;
                    bmOverlay = Bitmap.createBitmap(bitmap.getWidth(),
                            bitmap.getHeight(), decoder.getBitmapColorConfig());
                    overlayCanvas = new Canvas(bmOverlay);
                }

                Bitmap image = null;
                if (isRecording && drawRecordIcon) {
                    image = bitmap;
                    // Rescaled when its height no longer equals overlayHeight/32*showCameras; for
                    // example, a 352-pixel-high frame with showCameras 4 wants 352/32*4 = 44
                    // pixels.
                    if (recordBitmap != null && recordBitmap.getHeight() != (bmOverlay.getHeight() / 32 * showCameras)) {
                        oldRecord = recordBitmap;
                        Bitmap decoded = BitmapFactory.decodeResource(_myActivity.getResources(), R.drawable.record);
                        recordBitmap = decoded;
                        recordIconHeight = recordIconWidth = (bmOverlay.getHeight()) / 32 * showCameras;
                        recordBitmap = Bitmap.createScaledBitmap(decoded, recordIconWidth, recordIconHeight, true);
                        if (decoded != recordBitmap)
                            decoded.recycle();
                        if (oldRecord != recordBitmap) {
                            oldRecord.recycle();
                            oldRecord = null;
                        }

                        // The icon is inset from the top-left corner by its own size.
                        recordIconOffsetX = recordIconOffsetY = recordIconHeight;
                        // a still pending old record icon takes the place of the old overlay
                        oldOverlay = oldRecord;
                    }
                    image = overlay(image, recordBitmap);
                } else {
                    image = overlay(bitmap, null);
                }

                imageView.setImageBitmap(image);
                imageView.invalidate();
                // The frame is returned to the pool only after it has been copied into the
                // overlay, which is what the view displays.
                decoder.presentation().recycledBitmap(bitmap);
                // The old overlay is recycled only after the view has switched to the new one.
                if (oldOverlay != null) {
                    oldOverlay.recycle();
                }

                // In privacy-mask mode, each frame refreshes the mask editor on top of it.
                if (frameView.getViewMode() == ViewMode.PrivacyMask) {
                    frameView.updatePrivacyEvent();
                }
            }
            frameCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only after at least one frame since the last reset, asks the decoder to write a JPEG under
     * SAVE_PICTURE_PATH. The file is named with the local time in yyyyMMdd_HHmmss form. The method
     * returns null in every case.
     */
    public String takePhoto() {
        if (frameCount > 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date date = new Date(System.currentTimeMillis());
            File file = new File(SAVE_PICTURE_PATH + File.separator + formatter.format(date) + ".jpg");
            decoder.snapsoutToFile(file);
        }
        return null;
    }

    /**
     * Builds a 352x288 dark grey card with the localized no-signal text. The y coordinate is the
     * text baseline, so the text sits just above the vertical centre.
     */
    private Bitmap generateNoSignalImage() {
        int width = 352, height = 288;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        bitmap.eraseColor(0xff303030);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setTextSize(30);
        paint.setTextAlign(Align.CENTER);
        paint.setColor(0xffffffff);
        canvas.drawText(_myActivity.getBaseContext().getString(R.string.no_signal), width / 2, height / 2, paint);
        return bitmap;
    }

    /**
     * Resets both counters, so the next fps reading starts at zero and takePhoto stays idle until
     * a new frame arrives.
     */
    public void showNoSignal() {
        frameCount = 0;
        previousFrameCount = 0;
        if (imageView != null) {
            imageView.setImageBitmap(noSignalImage);
            imageView.invalidate();
        }
    }

    /**
     * Broadcasts a media-scanner intent so the saved file is indexed.
     */
    @SuppressWarnings("unused")
    private void scanMedia(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        _myActivity.sendBroadcast(scanFileIntent);
    }

    /**
     * Returns the shared overlay, which the next updateImage overwrites in place.
     */
    public Bitmap getStoreImg() {
        return bmOverlay;
    }

    public int getResolutionHeight() {
        return decoder.getHeight();
    }

    public int getResolutionWidth() {
        return decoder.getWidth();
    }

    public int getEncodeType() {
        return decoder.getDecodType();
    }

    /**
     * The icon appears only while this flag and drawRecordIcon are both set.
     */
    public void setRecord(boolean isRecording) {
        this.isRecording = isRecording;
    }

    /**
     * A count of 1 gives multiplier 1, and counts 2 to 4 give 2; other values leave the multiplier
     * unchanged. The icon is then rescaled from the current one, for example from a 480 scaler
     * height to 480/32*2 = 30 pixels.
     */
    public void setShowCameras(int showCameras) {
        switch (showCameras) {
            case 1:
                this.showCameras = 1;
                break;
            case 2:
            case 3:
            case 4:
                this.showCameras = 2;
                break;

        }
        if (recordBitmap == null) return;
        Bitmap temp = recordBitmap;
        recordIconHeight = recordIconWidth = decoder.getScalerHeight() / 32 * this.showCameras;
        recordBitmap = Bitmap.createScaledBitmap(recordBitmap, recordIconWidth, recordIconHeight, true);
        if (temp != recordBitmap)
            temp.recycle();
    }

    /**
     * Draws the frame at the origin, then the icon at its offset, into the shared overlay. Each
     * call overwrites the bitmap returned by the previous call.
     */
    private Bitmap overlay(Bitmap resource, Bitmap icon) {
        overlayCanvas.drawBitmap(resource, new Matrix(), null);
        if (icon != null)
            overlayCanvas.drawBitmap(icon, recordIconOffsetX, recordIconOffsetY, null);

        return bmOverlay;
    }
}
