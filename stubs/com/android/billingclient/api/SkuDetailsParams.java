// Stand-in for Google Play Billing's SkuDetailsParams: the SKU ids to query (the type is ignored).
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
	List<String> skus = List.of();

	private SkuDetailsParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private final SkuDetailsParams params = new SkuDetailsParams();

		public Builder setSkusList(List<String> skusList) {
			params.skus = skusList;
			return this;
		}

		public Builder setType(String type) {
			return this;
		}

		public SkuDetailsParams build() {
			return params;
		}
	}
}
