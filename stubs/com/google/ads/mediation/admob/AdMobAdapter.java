// Stand-in for the AdMob mediation adapter class, which no package registry serves. Ad requests
// only name it as the key of their extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
