package stubs;

import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part that a phone gives the app and Robolectric does not: registers the stand-in
 * providers, mounts external storage and gives it free space.
 */
public final class Device {
    public static void install() {
        Robolectric.setupContentProvider(ContactsStandIn.class, "contacts");
        Robolectric.setupContentProvider(CallLogStandIn.class, "call_log");
        Robolectric.setupContentProvider(SmsStandIn.class, "sms");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Free space is fixed here at 50000 of 100000 blocks, whatever the host disk holds.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }
}
