// Stand-in for Google Mobile Ads' (pre-20) InterstitialAd: a blank ad shown by the stand-in AdActivity.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class InterstitialAd {
	private final Context context;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		// Loaded at once, unlike the real ad, which loads asynchronously.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Starts AdActivity if an ad is loaded; the ad is used up afterwards. */
	public void show() {
		if (!loaded) {
			return;
		}
		Intent intent = new Intent(context, AdActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		loaded = false;
	}
}
