// Stand-in for the Google consent SDK's ConsentForm: a plain AlertDialog, not Google's web form.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

public final class ConsentForm {
	private final Context context;
	private ConsentFormListener listener = new ConsentFormListener() { };
	private boolean personalizedOption;
	private boolean nonPersonalizedOption;
	private AlertDialog dialog;

	private ConsentForm(Context context) {
		this.context = context;
	}

	/**
	 * Reports loaded at once, inside this call; the SDK first loads its web form and reports
	 * later.
	 */
	public void load() {
		listener.onConsentFormLoaded();
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
		if (personalizedOption) {
			builder.setPositiveButton("Personalized ads", (d, which) -> choose(ConsentStatus.PERSONALIZED));
		}
		if (nonPersonalizedOption) {
			builder.setNegativeButton("Non-personalized ads", (d, which) -> choose(ConsentStatus.NON_PERSONALIZED));
		}
		dialog = builder.show();
		listener.onConsentFormOpened();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	private void choose(ConsentStatus status) {
		ConsentInformation.getInstance(context).setConsentStatus(status);
		listener.onConsentFormClosed(status, false);
	}

	public static final class Builder {
		private final ConsentForm form;

		/**
		 * The privacy policy URL is ignored here, unlike the SDK's form.
		 */
		public Builder(Context context, URL privacyPolicyUrl) {
			form = new ConsentForm(context);
		}

		public Builder withListener(ConsentFormListener listener) {
			form.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			form.personalizedOption = true;
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			form.nonPersonalizedOption = true;
			return this;
		}

		public ConsentForm build() {
			return form;
		}
	}
}
