/*
 * Starts MainActivity as the app does and confirms that every plugin channel has a handler and
 * that the application context holder is filled.
 */
package com.cybezo.egekit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRegistersEveryPluginOnItsChannel() {
        DartHost host = new DartHost();
        String[] channels = {"protocol.flutter.com/yfy.device.info", "protocol.flutter.com/photobrowser",
                "protocol.flutter.com/pdfviewer", "protocol.flutter.com/documentScanner",
                "protocol.flutter.com/thirdOpen", "protocol.flutter.com/thumbnail", "protocol.flutter.com/yfy.hud.com"};
        for (String channel : channels) {
            // A notImplemented reply proves a handler is attached, since call already fails when
            // nothing listens; the handler answers an unknown method this way.
            assertTrue(host.call(channel, "noSuchMethod").notImplemented);
        }
        // Starting the activity stores the application context, the very same object, in
        // ApplicationHolder.
        assertSame(host.activity.getApplicationContext(), ApplicationHolder.INSTANCE.getContext());
    }
}
