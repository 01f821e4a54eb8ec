/*
 * Hosts one inflated video tile and turns touches into app messages posted to MainActivity.handler
 * with this frame as the payload. A confirmed single tap sends FrameOnClick and a double tap sends
 * ToggleFrameZoom, both only in Normal mode. Touches reach the gesture detector only after
 * toggleImageViewOnTouchListener(true) installs the forwarding listener. In PrivacyMask mode the
 * frame keeps a FramePrivacyMask helper; the mask methods delegate to it, and Camera.updateImage
 * calls updatePrivacyEvent on each frame.
 */
package com.garroria.apns.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.fensavia.streaminglib.ImageMask;
import tw.com.fensavia.streaminglib.MessageType;

public class Frame extends RelativeLayout {

    /**
     * Null in the layout editor, where init skips building it.
     */
    GestureDetector detector;
    ViewMode viewMode = ViewMode.Normal;
    View privacy_mask_tool_view = null;
    /**
     * Exists only while in PrivacyMask mode; the mask accessors below depend on that mode.
     */
    FramePrivacyMask framePrivacyMask = null;
    Context _context;

    public Frame(Context context) {
        super(context);
        init(context);

        _context = context;
    }

    public Frame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        _context = context;
    }

    /**
     * Entering PrivacyMask creates the helper on first entry and calls enterSetting every time.
     * Normal exits and discards the helper, so the next entry starts fresh. Any other mode only
     * changes the stored mode.
     */
    public void setViewMode(ViewMode viewMode) {
        if (viewMode == ViewMode.PrivacyMask) {
            if (framePrivacyMask == null) {
                framePrivacyMask = new FramePrivacyMask(_context, this, this);
            }
            framePrivacyMask.enterSetting();
        } else if (viewMode == ViewMode.Normal) {

            if (framePrivacyMask != null) {
                framePrivacyMask.exitSetting();
            }
            framePrivacyMask = null;

        }

        this.viewMode = viewMode;
    }

    public ViewMode getViewMode() {
        return this.viewMode;
    }


    /**
     * Precondition: the frame is in PrivacyMask mode, since the helper exists only then.
     */
    public void setPrivacyMasks(ImageMask mask) {
        framePrivacyMask.updateSetting(mask);
    }

    public void updatePrivacyEvent() {
        framePrivacyMask.updateSettingEvent();
    }

    public void revertPrivacyMask() {
        framePrivacyMask.revertSetting();
    }

    public ImageMask getPrivacyMasks() {
        return framePrivacyMask.getSetting();
    }


    private void init(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.frame, null, false));

        if (!isInEditMode()) {
            detector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return true;
                }

                // Returning true here makes the touch listener consume ACTION_DOWN, so the view
                // keeps receiving the rest of the gesture.
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            });
            detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                // Fires only once a second tap has been ruled out, so a double tap never also
                // sends FrameOnClick.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (viewMode == ViewMode.Normal) {
                        MainActivity.handler.obtainMessage(
                                MessageType.FrameOnClick.ordinal(), Frame.this).sendToTarget();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.d(getClass().getSimpleName(), "onDoubleTap");
                    if (viewMode == ViewMode.Normal) {
                        MainActivity.handler.obtainMessage(
                                MessageType.ToggleFrameZoom.ordinal(), Frame.this).sendToTarget();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return true;
                }
            });
        }
    }

    public void showImage() {
        findViewById(R.id.imageView).setVisibility(View.VISIBLE);
    }

    public void hideImage() {
        findViewById(R.id.imageView).setVisibility(View.GONE);
    }

    /**
     * The message and the image are shown as opposites: one becomes visible while the other is
     * hidden.
     */
    public void indicateNoImage(boolean isShowNoImage) {
        if (isShowNoImage) {
            findViewById(R.id.textViewMsg).setVisibility(View.VISIBLE);
            hideImage();
        } else {
            findViewById(R.id.textViewMsg).setVisibility(View.GONE);
            showImage();
        }
    }

    /**
     * Enabling installs a listener that feeds every touch event to the detector and consumes the
     * events it handles. Disabling removes the listener, so the gestures stop.
     */
    public void toggleImageViewOnTouchListener(boolean isEnable) {
        if (isEnable) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        } else {
            setOnTouchListener(null);
        }
    }
}
