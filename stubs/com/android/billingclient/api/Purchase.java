// Stand-in for Google Play Billing's Purchase: one SKU and its purchase token.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
	private final String sku;
	private final String purchaseToken;

	Purchase(String sku, String purchaseToken) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public ArrayList<String> getSkus() {
		return new ArrayList<>(List.of(sku));
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
