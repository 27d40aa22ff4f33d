/*
 * Fakes the data partition's block counts and checks the device-info channel's size strings, then
 * checks the size formatter's choice of unit directly.
 */
package com.cybezo.egekit;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StorageInfoTest {
    private static final String CHANNEL = "protocol.flutter.com/yfy.device.info";

    @Test
    public void totalAndFreeStorageComeBackFormatted() {
        // 4096-byte blocks: 16 GiB in all, 1.5 GiB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4194304, 393216, 393216);
        DartHost host = new DartHost();
        // 4194304 blocks × 4096 bytes = 17179869184 bytes, which is 16 × 1024³, shown as 16.00 GB.
        assertEquals("16.00 GB", host.call(CHANNEL, "deviceTotalSpace").value);
        assertEquals("1.50 GB", host.call(CHANNEL, "deviceRemainingSpace").value);
    }

    @Test
    public void sizesTakeTheLargestUnitThatKeepsThemAtOneOrMore() {
        // 1023 stays in bytes because dividing by 1024 would give less than 1; 1024 is exactly
        // 1.00 KB.
        assertEquals("1023.00 B", EgekitUtils.INSTANCE.formatFileSize(1023));
        assertEquals("1.00 KB", EgekitUtils.INSTANCE.formatFileSize(1024));
        // 2621440 / 1024² = 2.5, so it shows as 2.50 MB.
        assertEquals("2.50 MB", EgekitUtils.INSTANCE.formatFileSize(2621440));
        // 3L << 40 is 3 × 1024⁴; the long shift keeps the value from overflowing an int.
        assertEquals("3.00 TB", EgekitUtils.INSTANCE.formatFileSize(3L << 40));
    }
}
