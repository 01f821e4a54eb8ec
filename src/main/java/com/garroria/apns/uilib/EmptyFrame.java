/*
 * Placeholder tile for a grid slot without video. It inflates the empty_frame layout, stores a
 * channel number for message handlers, and on click posts FrameOnClick to MainActivity.handler
 * with itself as the payload. That is the same message type a Frame posts on a single tap, so one
 * handler path covers both kinds of tile.
 */
package com.garroria.apns.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.fensavia.streaminglib.MessageType;

public class EmptyFrame extends RelativeLayout {

    private int channel;

    public EmptyFrame(Context context) {
        super(context);
        init(context);
    }

    public EmptyFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.empty_frame, null, false));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.handler.obtainMessage(
                        MessageType.FrameOnClick.ordinal(), EmptyFrame.this).sendToTarget();
            }
        });
    }

    /**
     * Ignores the flag and always clears the touch listener, so clicks still arrive through the
     * click listener set in init.
     */
    public void toggleImageViewOnTouchListener(boolean isEnable) {
        setOnTouchListener(null);
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }
}
