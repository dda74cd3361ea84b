/*
 * Static AdMob ad unit IDs, plus the flag that decides whether the start screen creates and loads
 * ads.
 */
package data.manager.data.usage.track.data.radiants;

public class TheRadiantAppsLLC_Const {
    public static boolean isActive_adMob=true;

    public static String INTRESTITIAL_AD_PUB_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String BANNER_AD_PUB_ID = "YOUR_BANNER_AD_UNIT_ID";
    public  static String NATIVE_ADVANCE_AD_PUB_ID = "YOUR_NATIVE_ADVANCED_AD_UNIT_ID";


}
