// Stand-in for Google Play Billing's BillingClient: no Google Play runs here, nothing is paid.
// Answers are posted to the main looper (under Robolectric, idle it to receive them).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

	public @interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
	}

	private static long priceAmountMicros = 0;
	private static boolean purchasesAllowed = false;

	/** Test hook: the price every SKU query answers with (default 0). */
	public static void setPriceAmountMicrosForTesting(long micros) {
		priceAmountMicros = micros;
	}

	/** Test hook: whether a billing flow buys the SKU instead of "user cancelled" (default false). */
	public static void setPurchasesAllowedForTesting(boolean allowed) {
		purchasesAllowed = allowed;
	}

	private static final BillingResult RESULT_OK = new BillingResult(BillingResponseCode.OK);

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener stateListener) {
		handler.post(() -> stateListener.onBillingSetupFinished(RESULT_OK));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> details = new ArrayList<>();
		for (String sku : params.skus) {
			details.add(new SkuDetails(sku, priceAmountMicros));
		}
		handler.post(() -> responseListener.onSkuDetailsResponse(RESULT_OK, details));
	}

	/** Returns OK, then reports the outcome to the PurchasesUpdatedListener. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String sku = params.skuDetails.getSku();
		List<Purchase> purchases = purchasesAllowed ? new ArrayList<>(List.of(new Purchase(sku, "token-" + sku))) : null;
		handler.post(() -> {
			if (listener != null) {
				listener.onPurchasesUpdated(purchases != null ? RESULT_OK : new BillingResult(BillingResponseCode.USER_CANCELED), purchases);
			}
		});
		return RESULT_OK;
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		String token = params.purchaseToken;
		handler.post(() -> responseListener.onConsumeResponse(RESULT_OK, token));
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Builds without a listener or enablePendingPurchases, where Google Play Billing throws.
		 * Without a listener, purchase results go nowhere.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
