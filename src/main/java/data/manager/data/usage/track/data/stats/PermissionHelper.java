package data.manager.data.usage.track.data.stats;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The two grants the usage screens need: usage access (hasPermission) and READ_PHONE_STATE,
 * which the subscriber ids of the SIMs need (hasRequiredPermissions).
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
            PermissionHelper2.requestPermissions(activity);
        }
        if (!hasRequiredPermissions(context)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_REQUEST_CODE);
        }
    }
}
