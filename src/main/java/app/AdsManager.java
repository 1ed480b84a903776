/*
 * Builds ad requests that may carry a non-personalised flag, loads a banner into a given view, and
 * keeps one interstitial together with the activity it was loaded for so it can be reloaded later.
 * Showing the interstitial drops the reference, so isInterstitialLoaded stays false until
 * loadInterstitialAd or reloadInterstitialAd runs again.
 */
package app;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the banner and the interstitial ad, personalised or not.
 */
public class AdsManager {
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Remembered by loadInterstitialAd so reloadInterstitialAd needs no activity from its caller;
     * null until the first load, which makes a reload do nothing.
     */
    private Activity activity;
    private InterstitialAd interstitialAd;

    private static AdRequest buildRequest(boolean nonPersonalized) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Without the flag no extras bundle is added and the default request is sent; with it the
        // npa=1 extra asks the ad network for non-personalised ads.
        if(nonPersonalized) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    public void loadBannerAd(AdView adView, boolean nonPersonalized) {
        adView.loadAd(buildRequest(nonPersonalized));
    }

    public void loadInterstitialAd(Activity activity, boolean nonPersonalized) {
        this.activity = activity;
        // Each load builds a new object, so an earlier interstitial that was never shown is
        // dropped.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.loadAd(buildRequest(nonPersonalized));
    }

    /** Loads a new interstitial for the activity of the last load. */
    public void reloadInterstitialAd(boolean nonPersonalized) {
        if(activity != null) {
            loadInterstitialAd(activity, nonPersonalized);
        }
    }

    public boolean isInterstitialLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /** Shows the loaded interstitial and forgets it; false when none is loaded. */
    public boolean showInterstitialAd() {
        if(!isInterstitialLoaded()) {
            return false;
        }
        interstitialAd.show();
        // Clearing after show makes a second call return false until a fresh load.
        interstitialAd = null;
        return true;
    }
}
