/*
 * Shows a password field limited to letters and digits and, when the button is pressed, sends the
 * typed text to the supplied Handler as a ModifyPassword message. The host sets the handler, the
 * streaming object and the starting password through the setters. setPassword only takes effect if
 * called before the view is created, because onCreateView copies remotePassword into the field
 * once. The handler must be set before the button is pressed, since the click dereferences it
 * directly.
 */
package com.garroria.apns.uilib;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import tw.com.fensavia.streaminglib.MessageType;
import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

/**
 * Modify Password View.
 */
public class ModifyPasswordFragment extends Fragment {
    // the letters and digits a password takes (at most 12 of them, each one byte)
    private static final String PASSWORD_CHARACTERS = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private Handler _handler;
    private StreamingRx _streamingRx;
    private RemoteSetting _remoteSetting;

    // password EditText
    private EditText passwordEditText;
    private Button updateButton;

    // password EditText content
    private String password;
    /**
     * Starts as an empty string so setText in onCreateView has a non-null value when setPassword
     * was never called.
     */
    private String remotePassword = new String("");

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // create  view for this fragment
        View view = inflater.inflate(R.layout.password_modify, container, false);
        updateButton = (Button)view.findViewById(R.id.password_modify_check_button);
        // password EditText
        passwordEditText = (EditText)view.findViewById(R.id.password_modify_editText);
        // The InputFilter below checks the same character set on every insertion, whatever key
        // listener the field ends up with.
        passwordEditText.setKeyListener(DigitsKeyListener.getInstance(PASSWORD_CHARACTERS));
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordEditText.setText(remotePassword);

        // Rejects a whole insertion if any character in it is outside the set. Returning "" drops
        // the insertion and null keeps it. For example, pasting "ab-1" inserts nothing, while
        // "ab1" goes in unchanged.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (PASSWORD_CHARACTERS.indexOf(source.charAt(i)) < 0) {
                        return "";
                    }
                }
                return null;
            }
        };
        // Filters run in array order: the character check first, then LengthFilter trims whatever
        // is left so the field holds at most 12 characters.
        passwordEditText.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(12) });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateButtonClick(v);
            }
        });

        return view;
    }

    public void setStreamingRX(StreamingRx streamingRx) {
        _streamingRx = streamingRx;
        if(_streamingRx != null) {
            _remoteSetting = _streamingRx.getRemoteSettingObj();
        }
    }

    public void setHandler(Handler handler) {
        _handler = handler;
    }

    public void setPassword(String password) {
        remotePassword = password;
    }

    // OnClick callback
    private void onUpdateButtonClick(View v) {
        password = passwordEditText.getText().toString();
        // The message's what is the ModifyPassword ordinal and its obj is the text, delivered on
        // the handler's own thread.
        _handler.obtainMessage(MessageType.ModifyPassword.ordinal(),password).sendToTarget();
    }

}
