/*
 * Reads SIM state and subscriber identities from the telephony services and persists them to the
 * "MultipleSim" preference file, mirroring each value in static fields that live across calls.
 * updateSimInfo follows one of three paths: a single-SIM device, a dual-SIM device with at least
 * two active subscriptions, or a dual-SIM device with fewer, which is handled like single SIM. On
 * the two-subscription path, the per-slot ready flags decide which IMSIs and names are taken from
 * which subscription. Values are staged in one editor and written by an apply() at the end, and
 * some failure branches apply early as well. setDefaultAlertPreferences is independent and writes
 * two alert flags to the default preferences.
 */
package data.manager.data.usage.track.data.stats;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import data.manager.data.usage.track.data.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Keeps the last-read SIM identifiers and names in static fields and copies them into the
 * "MultipleSim" preferences. SingleAppUsageTask and PeriodUsageTask read the IsDualSim,
 * ImsiSimOne and ImsiSimTwo keys from there.
 */
public class SimInfoStore {

    /**
     * Static, so values survive between calls; a branch that does not assign one of these writes
     * whatever an earlier call left, or null before any assignment.
     */
    private static String imsiSimOne;
    private static String imsiSimTwo;

    private static String simOneName;
    private static String simTwoName;

    /**
     * Used only by setDefaultAlertPreferences and replaced on each of its calls.
     */
    private static SharedPreferences defaultPrefs;
    private static SharedPreferences.Editor defaultPrefsEditor;


    public static void updateSimInfo(Context context) {
        // If the permission check fails, nothing is staged or written and the stored keys keep
        // their previous values.
        if (PermissionHelper.hasRequiredPermissions(context)) {

            SharedPreferences simSharedPrefs = context.getSharedPreferences("MultipleSim", 0);
            SharedPreferences.Editor simEditor = simSharedPrefs.edit();

            // These three flags drive the branch choice below; IsDualSim is staged here, but later
            // branches overwrite it.
            SimState simData = SimState.from(context);

            boolean isDualSIM = simData.isDualSim();
            boolean isSimOneReady = simData.isSimOneReady();
            boolean isSimTwoReady = simData.isSimTwoReady();

            simEditor.putBoolean("IsDualSim", isDualSIM);
            simEditor.putBoolean("IsSimOneReady", isSimOneReady);
            simEditor.putBoolean("IsSimTwoReady", isSimTwoReady);

            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            // May be null or shorter than the slot count; every index taken below sits behind a
            // null and size check.
            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            Method telephonyMethod;

            Class<?> telephonyClass;

            // The default getSubscriberId() gives SIM one and SIM two's IMSI is emptied;
            // simTwoName is not touched on this path.
            if (!simData.isDualSim()) {
                try {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Returning here skips the final apply(), so the flags staged above are
                        // discarded along with everything else.
                        return;
                    }
                    imsiSimOne = telephonyManager.getSubscriberId();
                    imsiSimTwo = "";

                    if (subscriptionInfoList != null && subscriptionInfoList.size() > 0) {
                        // Falls back to the sim_1 string when no active subscription is listed.
                        simOneName = (String) subscriptionInfoList.get(0).getDisplayName();
                    } else {
                        simOneName = context.getResources().getString(R.string.sim_1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {

                // Per-subscription getSubscriberId(int) is looked up reflectively
                try {
                    // Resolves the method on the runtime class of the manager object.
                    telephonyClass = Class.forName(telephonyManager.getClass().getName());
                    telephonyMethod = telephonyClass.getMethod("getSubscriberId", int.class);
                }
                catch (NoSuchMethodException e) {
                    // The device is recorded as single SIM with empty IMSIs and N/A names, and
                    // this is applied at once; execution then continues into the ready checks with
                    // a null method, which can still overwrite IsDualSim and the names before the
                    // final apply.
                    telephonyMethod = null;
                    e.printStackTrace();
                    imsiSimOne = "";
                    imsiSimTwo = "";
                    simEditor.putBoolean("IsDualSim", false);

                    simOneName = context.getResources().getString(R.string.n_a);
                    simTwoName = context.getResources().getString(R.string.n_a);

                    simEditor.putString("ImsiSimOne", imsiSimOne);
                    simEditor.putString("ImsiSimTwo", imsiSimTwo);

                    simEditor.putString("SimOneName", simOneName);
                    simEditor.putString("SimTwoName", simTwoName);

                    simEditor.apply();
                }
                catch (ClassNotFoundException e) {
                    // Handled the same way as the missing-method case above.
                    telephonyMethod = null;
                    e.printStackTrace();
                    imsiSimOne = "";
                    imsiSimTwo = "";
                    simEditor.putBoolean("IsDualSim", false);

                    simOneName = context.getResources().getString(R.string.n_a);
                    simTwoName = context.getResources().getString(R.string.n_a);

                    simEditor.putString("ImsiSimOne", imsiSimOne);
                    simEditor.putString("ImsiSimTwo", imsiSimTwo);

                    simEditor.putString("SimOneName", simOneName);
                    simEditor.putString("SimTwoName", simTwoName);

                    simEditor.apply();
                }

                // Both slots ready: each IMSI comes from its own subscription id in list order,
                // and IsDualSim is set true.
                if (isSimOneReady && isSimTwoReady) {

                    if (telephonyMethod != null) {
                        try {
                            imsiSimOne = (String) telephonyMethod.invoke(telephonyManager, subscriptionInfoList.get(0).getSubscriptionId());
                            imsiSimTwo = (String) telephonyMethod.invoke(telephonyManager, subscriptionInfoList.get(1).getSubscriptionId());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            // On an invoke failure the current static values are applied now; the
                            // names are then replaced below, and the final apply writes these keys
                            // again.
                            simEditor.putString("ImsiSimOne", imsiSimOne);
                            simEditor.putString("ImsiSimTwo", imsiSimTwo);
                            simEditor.putString("SimOneName", simOneName);
                            simEditor.putString("SimTwoName", simTwoName);
                            simEditor.apply();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            simEditor.putString("ImsiSimOne", imsiSimOne);
                            simEditor.putString("ImsiSimTwo", imsiSimTwo);
                            simEditor.putString("SimOneName", simOneName);
                            simEditor.putString("SimTwoName", simTwoName);
                            simEditor.apply();
                        }
                    }

                    // Below API 22, simOneName keeps its earlier value while simTwoName is still
                    // read from the list.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        simOneName = (String) subscriptionInfoList.get(0).getDisplayName();
                    }

                    simTwoName = (String) subscriptionInfoList.get(1).getDisplayName();

                    simEditor.putBoolean("IsDualSim", true);
                }
                else if (isSimOneReady && !isSimTwoReady) {

                    // Only slot one is ready: SIM one comes from subscription 0 and SIM two's IMSI
                    // is emptied, while simTwoName keeps its earlier value.
                    if (telephonyMethod != null) {
                        try {
                            imsiSimOne = (String) telephonyMethod.invoke(telephonyManager, subscriptionInfoList.get(0).getSubscriptionId());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }

                    imsiSimTwo = "";
                    simOneName = (String) subscriptionInfoList.get(0).getDisplayName();

                    simEditor.putBoolean("IsDualSim", false);
                }
                else if (!isSimOneReady && isSimTwoReady) {

                    // Only SIM two is usable, so it is stored as the single SIM one.
                    if (telephonyMethod != null) {
                        try {
                            imsiSimOne = (String) telephonyMethod.invoke(telephonyManager, subscriptionInfoList.get(1).getSubscriptionId());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    // imsiSimTwo and simTwoName are not reassigned in this branch, so the final
                    // apply writes whatever an earlier call left in them.
                    simOneName = (String) subscriptionInfoList.get(1).getDisplayName();

                    simEditor.putBoolean("IsDualSim", false);
                }
                else {
                    // Reached when neither SIM is ready. Both IMSIs are emptied and both names set
                    // to "N/A".
                    imsiSimOne = "";
                    imsiSimTwo = "";
                    simEditor.putBoolean("IsDualSim", false);

                    simOneName = context.getResources().getString(R.string.n_a);

                    simTwoName = context.getResources().getString(R.string.n_a);
                }
            }
            else {
                // Dual SIM is reported but fewer than two subscriptions are active, so this is
                // handled like the single-SIM path with IsDualSim forced false.
                try {
                    imsiSimOne = telephonyManager.getSubscriberId();
                    imsiSimTwo = "";
                    simEditor.putBoolean("IsDualSim", false);

                    if (subscriptionInfoList != null && subscriptionInfoList.size() > 0) {
                        simOneName = (String) subscriptionInfoList.get(0).getDisplayName();
                    } else {
                        simOneName = context.getResources().getString(R.string.sim_1);
                    }

                } catch (Exception e) {
                    // An exception here leaves the earlier static values in place for the writes
                    // below.
                    e.printStackTrace();
                }
            }

            // Reached on every path except the early permission return.
            simEditor.putString("ImsiSimOne", imsiSimOne);
            simEditor.putString("ImsiSimTwo", imsiSimTwo);

            simEditor.putString("SimOneName", simOneName);
            simEditor.putString("SimTwoName", simTwoName);

            simEditor.apply();
        }
    }

    /**
     * Sets both alert flags to true on each call, replacing any value already stored; any
     * exception is swallowed.
     */
    public static void setDefaultAlertPreferences(Context context){
        try {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            defaultPrefsEditor = defaultPrefs.edit();

            defaultPrefsEditor.putBoolean("pref_battery_full_alert",true);

            defaultPrefsEditor.putBoolean("pref_update_popup",true);

            defaultPrefsEditor.apply();
        }
        catch (Exception ignored){}
    }

}
