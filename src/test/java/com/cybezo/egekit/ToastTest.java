/*
 * Sends each HUD method through its channel and checks the toasts that Robolectric's shadow
 * recorded.
 */
package com.cybezo.egekit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {
    private static final String CHANNEL = "protocol.flutter.com/yfy.hud.com";

    @Test
    public void eachHudCallShowsItsMessageAndDismissDoesNothing() {
        DartHost host = new DartHost();
        assertTrue(host.call(CHANNEL, "showSuccessHUDWith", "message", "Saved").replied);
        host.call(CHANNEL, "showErrorHUDWith", "message", "Failed");
        host.call(CHANNEL, "showMessageHUDWith", "message", "Hello");
        host.call(CHANNEL, "dismiss");
        // Three toasts, not four, because dismiss shows none; the latest text comes from the last
        // message call.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }
}
