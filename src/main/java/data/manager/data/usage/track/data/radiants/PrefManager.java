/*
 * Wraps the the_radiant preferences file. The constructor opens the file and keeps a single
 * editor; setFirstTimeLaunch writes the flag with a synchronous commit, and isFirstTimeLaunch
 * reads it, returning true until false has been stored. It also holds host_url, the encrypted
 * string ExitActivity decrypts into its server base address.
 */
package data.manager.data.usage.track.data.radiants;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context context;
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "the_radiant";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    public static String host_url ="J8IyT869a1YSoq+Y/wdhplBGK/EFSfmf4WQ9YlwIfwQrBKdlHqV6ul/glF89bXqYZKSzRtHCtpQmeSESdkSSeg==";

    public PrefManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
