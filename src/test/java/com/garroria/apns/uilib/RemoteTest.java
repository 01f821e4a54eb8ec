/*
 * Reaches a receiver that answers no LAN discovery through NameServerStub, whose port the app
 * reads from the nameserver.port system property. Each test registers the receiver differently, or
 * not at all, and then opens the main screen. A direct TCP address, a UDP pinhole through
 * PseudoTcpPeer and a relay fallback should all show pictures, and an unknown receiver or a
 * stopped name server should each give its own toast. setUp starts the name server and chooses the
 * receiver; tearDown undoes both and assumes each test has built the controller.
 */
package com.garroria.apns.uilib;

import static com.garroria.apns.uilib.MainActivityTest.ID;
import static com.garroria.apns.uilib.MainActivityTest.pixel;
import static com.garroria.apns.uilib.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import stubs.NameServerStub;
import stubs.PseudoTcpPeer;
import stubs.Receiver;
import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;

/**
 * The receiver is not on the phone's LAN (it answers no discovery): the main screen reaches it
 * through the name server stand-in (nameserver.port). The receiver's public side is 127.0.0.2, so
 * that the phone (127.0.0.1 to the name server) is not taken for one on the receiver's LAN.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    /**
     * Port 0 leaves the port free to choose; this address is the receiver's public side.
     */
    static final InetSocketAddress PUBLIC = new InetSocketAddress("127.0.0.2", 0);

    NameServerStub nameServer;
    Receiver receiver;
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Started on a free port, which is then published through the system property the app
        // reads.
        nameServer = new NameServerStub().start(0);
        System.setProperty("nameserver.port", String.valueOf(nameServer.port()));
        // leaveLan stops the receiver answering discovery, so only the name server can lead to it.
        receiver = MainActivityTest.startReceiver().leaveLan();
        MainActivityTest.chooseReceiver("secret");
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        receiver.stop();
        nameServer.stop();
        // Cleared so the property does not reach later test classes.
        System.clearProperty("nameserver.port");
    }

    void openShowingPictures() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Both cell 0 and cell 2 must show their camera colours.
        waitFor(() -> pixel(main, 0) == Receiver.COLOURS[0] && pixel(main, 2) == Receiver.COLOURS[2]);
    }

    @Test
    public void overTcpAndTheNameServerIsSavedWithTheReceiver() throws Exception {
        // Registered with its TCP address and no UDP one.
        nameServer.register(ID, receiver.address(), null);
        openShowingPictures();
        DBHelper db = new DBHelper(main);
        DBContactModel row = db.get(PreferenceManager.getDefaultSharedPreferences(main).getLong("dbSelectedId", -1));
        db.close();
        // The name server's address and port are saved in the chosen receiver's row.
        assertEquals("127.0.0.1:" + nameServer.port(), row.getServerAddress() + ":" + row.getServerPort());
    }

    @Test
    public void overTheUdpPinhole() throws Exception {
        // The peer listens on the public side and bridges to the receiver's address through the
        // pinhole.
        PseudoTcpPeer peer = new PseudoTcpPeer(receiver.address()).start(PUBLIC);
        // nothing listens for TCP at the peer's address: only the pinhole reaches the receiver
        nameServer.register(ID, peer.address(), peer.address());
        openShowingPictures();
        // leaving the screen closes the bridge's local connection, which ends the bridge
        controller.pause();
        // Waits until no thread named PseudoTCP is left.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "PseudoTCP".equals(t.getName())));
        peer.stop();
    }

    @Test
    public void throughTheRelayWhenThePinholeStaysShut() throws Exception {
        // The socket is bound only to take an address and is then closed, so nothing answers UDP
        // there and the app falls back to the relay.
        DatagramSocket shut = new DatagramSocket(PUBLIC);
        nameServer.register(ID, receiver.address(), (InetSocketAddress) shut.getLocalSocketAddress());
        shut.close();
        openShowingPictures();
        // The failed pinhole is still reported, in a toast starting with the UDP failure text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.udp_connection_fail)));
    }

    @Test
    public void anUnknownReceiverIsOffline() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Nothing was registered for the receiver, so the name server does not know it.
        waitFor(() -> main.getString(R.string.device_offline).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noNameServer() throws Exception {
        nameServer.stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The toast gives the failure text, then a newline and tab, then the address that was
        // tried.
        waitFor(() -> (main.getString(R.string.name_server_not_connected) + "\n\t127.0.0.1").equals(ShadowToast.getTextOfLatestToast()));
    }
}
