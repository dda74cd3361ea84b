/*
 * Decides whether usage access is granted by reading the usage-stats app-op for this process's uid
 * and package.
 */
package data.manager.data.usage.track.data.stats;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Tells whether the user has allowed this app usage access, which NetworkStatsManager needs.
 */
public class UsageAccessChecker {

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // MODE_DEFAULT defers to the PACKAGE_USAGE_STATS permission. Any other mode counts only if
        // it is MODE_ALLOWED, so MODE_IGNORED gives false.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
