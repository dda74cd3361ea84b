/*
 * Builds a snapshot of the SIM slots through the static from method, which reads TelephonyManager
 * once and sets the three flags. The getters only hand those flags back, so a snapshot never
 * changes after from returns.
 */
package data.manager.data.usage.track.data.stats;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * A snapshot of the phone's SIM slots as TelephonyManager reports them.
 */
public class SimState {

    private boolean dualSim;
    private boolean simOneReady;
    private boolean simTwoReady;

    public static SimState from(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SimState state = new SimState();
        // getPhoneCount needs API 23, so on older devices dualSim keeps its default of false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            state.dualSim = telephonyManager.getPhoneCount() > 1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            state.simOneReady = telephonyManager.getSimState(0) == TelephonyManager.SIM_STATE_READY;
            // Slot two is read only when dualSim is true, so a one-slot phone never asks for index
            // 1.
            state.simTwoReady = state.dualSim && telephonyManager.getSimState(1) == TelephonyManager.SIM_STATE_READY;
        } else {
            // Before API 26 only the default slot is read, and simTwoReady stays false.
            state.simOneReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
        return state;
    }

    public boolean isDualSim() {
        return dualSim;
    }

    public boolean isSimOneReady() {
        return simOneReady;
    }

    public boolean isSimTwoReady() {
        return simTwoReady;
    }
}
