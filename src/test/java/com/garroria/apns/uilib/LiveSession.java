package com.garroria.apns.uilib;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.Receiver;

/** The receiver stand-in, saved as the chosen receiver, and the main screen on it. */
public abstract class LiveSession {
    public Receiver receiver;
    public ActivityController<MainActivity> controller;
    public MainActivity main;

    /** Opens the main screen on the receiver saved with this password. */
    public void open(String password) throws Exception {
        receiver = MainActivityTest.startReceiver();
        MainActivityTest.chooseReceiver(password);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Opens it with the right password and waits for the first camera's picture. */
    public void open() throws Exception {
        open("secret");
        MainActivityTest.waitFor(() -> MainActivityTest.pixel(main, 0) == Receiver.COLOURS[0]);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        receiver.stop();
    }
}
