// Stand-in for Google Play Billing's SkuDetails: the description is the SKU id itself.
package com.android.billingclient.api;

public final class SkuDetails {
	private final String sku;
	private final long priceAmountMicros;

	SkuDetails(String sku, long priceAmountMicros) {
		this.sku = sku;
		this.priceAmountMicros = priceAmountMicros;
	}

	public String getSku() {
		return sku;
	}

	public String getDescription() {
		return sku;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}
}
