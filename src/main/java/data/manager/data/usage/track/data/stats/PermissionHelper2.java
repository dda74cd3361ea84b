package data.manager.data.usage.track.data.stats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Usage access: whether it is granted, the settings screen that grants it, and the
 * "AllPermissions" flag that the app statistics pages read before their live check.
 */
public class PermissionHelper2 {

    public static boolean hasPermissions(Context context) {
        return UsageAccessChecker.hasUsageAccess(context);
    }

    /**
     * Usage access can't be asked for in a dialog; the user turns it on in Settings.
     */
    public static void requestPermissions(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /**
     * Stores whether both usage access and READ_PHONE_STATE are granted as
     * "HasNetworkStatAndPhoneCallPermission".
     */
    public static void init(Application application) {
        application.getSharedPreferences("AllPermissions", 0).edit()
                .putBoolean("HasNetworkStatAndPhoneCallPermission", PermissionHelper.checkPermission(application))
                .apply();
    }
}
