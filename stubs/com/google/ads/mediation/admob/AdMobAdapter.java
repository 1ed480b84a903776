// Stand-in for Google Mobile Ads' AdMobAdapter: only a marker, the key for AdMob network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
