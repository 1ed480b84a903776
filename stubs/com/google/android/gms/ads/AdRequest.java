// Stand-in for Google Mobile Ads' AdRequest: keeps the network extras; nothing is sent anywhere.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
	/** Extras per adapter class name. */
	private final Bundle networkExtras = new Bundle();

	private AdRequest() {
	}

	public static final class Builder {
		private final AdRequest request = new AdRequest();

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
			request.networkExtras.putBundle(adapterClass.getName(), networkExtras);
			return this;
		}

		public AdRequest build() {
			return request;
		}
	}
}
