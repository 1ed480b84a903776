// Stand-in for the Google consent SDK's ConsentInformation: no server is asked; the status
// lives in SharedPreferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public final class ConsentInformation {
	private static final String KEY_STATUS = "consent_status";

	private final SharedPreferences preferences;

	private ConsentInformation(Context context) {
		preferences = context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context);
	}

	public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
		// Answers before returning; the SDK calls back later.
		listener.onConsentInfoUpdated(ConsentStatus.valueOf(preferences.getString(KEY_STATUS, "UNKNOWN")));
	}

	/** The location is unknown here. */
	public boolean isRequestLocationInEeaOrUnknown() {
		return true;
	}

	public void setConsentStatus(ConsentStatus consentStatus) {
		preferences.edit().putString(KEY_STATUS, consentStatus.name()).apply();
	}
}
