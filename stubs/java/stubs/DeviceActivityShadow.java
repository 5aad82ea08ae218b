package stubs;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the device's Activity.removeDialog: Robolectric's forgets a managed dialog without
 * dismissing it, where a device dismisses it first. This shadow dismisses it, as a device does.
 */
@Implements(Activity.class)
public class DeviceActivityShadow extends ShadowActivity {

    @Implementation
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
