package data.manager.data.usage.track.data.stats;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The two grants the usage screens need: usage access (hasPermission) and READ_PHONE_STATE,
 * which the subscriber ids of the SIMs need (hasRequiredPermissions). It also opens the settings
 * screen that grants usage access and stores the "AllPermissions" flag that the app statistics
 * pages read before their live check.
 */
public class PermissionHelper {

    private static final int PHONE_STATE_REQUEST_CODE = 2;

    public static boolean hasPermission(Context context) {
        return UsageAccessChecker.hasUsageAccess(context);
    }

    public static boolean hasRequiredPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermission(Context context) {
        return hasPermission(context) && hasRequiredPermissions(context);
    }

    public static void requestPermission(Context context, Activity activity) {
        if (!hasPermission(context)) {
            requestUsageAccess(activity);
        }
        if (!hasRequiredPermissions(context)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_REQUEST_CODE);
        }
    }

    /**
     * Usage access can't be asked for in a dialog; the user turns it on in Settings.
     */
    public static void requestUsageAccess(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /**
     * Stores whether both usage access and READ_PHONE_STATE are granted as
     * "HasNetworkStatAndPhoneCallPermission".
     */
    public static void init(Application application) {
        application.getSharedPreferences("AllPermissions", 0).edit()
                .putBoolean("HasNetworkStatAndPhoneCallPermission", checkPermission(application))
                .apply();
    }
}
