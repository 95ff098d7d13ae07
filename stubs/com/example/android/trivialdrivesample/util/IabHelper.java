/*
 * Stand-in for the in-app billing helper of the billing sample (billing is a host service that
 * no registry serves). It also plays the store: setup succeeds; a purchase answers unpaid (a
 * failure result) unless a test's own call to setPaying(true) makes the store take the payment;
 * what was paid stays owned in a static device account until it is consumed, so a purchase left
 * unconsumed is found by the next inventory query. Listeners are called back through the main
 * looper, as the service answers; a disposed helper calls nothing back.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

	private static final String TAG = "IabHelper";
	private static final String EXTRA_SKU = "sku";

	/** The device account: purchases paid and not yet consumed, by SKU. */
	private static final Map<String, Purchase> OWNED = new LinkedHashMap<String, Purchase>();
	private static boolean paying;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debug;
	private boolean disposed;

	// the purchase flow waiting for its result
	private int purchaseRequestCode = -1;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * For tests only: whether the store takes the payment of the next purchases (off by default).
	 */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	/**
	 * The key would verify the store's signatures; the stand-in signs nothing.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(() -> listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful.")));
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		post(() -> listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refreshed."),
				new Inventory(OWNED)));
	}

	/**
	 * The store's purchase screen answers through handleActivityResult with requestCode: paid, the
	 * purchase is owned from now on; otherwise the listener gets a failure and nothing changes. An
	 * SKU still owned cannot be bought again.
	 */
	public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// This stub checks neither that setup finished nor that another async operation is
		// running; the sample's helper throws IllegalStateException for both.
		log("Purchase of " + sku + ", paying " + paying);
		if (OWNED.containsKey(sku)) {
			post(() -> listener.onIabPurchaseFinished(new IabResult(IabResult.ITEM_ALREADY_OWNED,
					"Item already owned: " + sku), null));
			return;
		}
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		if (paying) {
			OWNED.put(sku, new Purchase(sku, extraData));
			final Intent data = new Intent().putExtra(EXTRA_SKU, sku);
			post(() -> handleActivityResult(requestCode, Activity.RESULT_OK, data));
		} else {
			post(() -> handleActivityResult(requestCode, Activity.RESULT_CANCELED, null));
		}
	}

	/**
	 * @return true when the result is the one of the waiting purchase flow (and was handled)
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		purchaseRequestCode = -1;
		Purchase purchase = resultCode == Activity.RESULT_OK && data != null
				? OWNED.get(data.getStringExtra(EXTRA_SKU)) : null;
		if (purchase != null) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Purchase successful."), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "Purchase not paid."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		post(() -> listener.onConsumeFinished(purchase, consume(purchase)));
	}

	public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		final List<Purchase> list = new ArrayList<Purchase>(purchases);
		post(() -> {
			List<IabResult> results = new ArrayList<IabResult>();
			for (Purchase p : list) {
				results.add(consume(p));
			}
			listener.onConsumeMultiFinished(list, results);
		});
	}

	/**
	 * Callbacks still pending are dropped; what they would have consumed stays owned.
	 */
	public void dispose() {
		disposed = true;
	}

	private IabResult consume(Purchase purchase) {
		if (OWNED.remove(purchase.getSku()) == null) {
			return new IabResult(IabResult.ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
		}
		log("Consumed " + purchase.getSku());
		return new IabResult(IabResult.OK, "Successful consume of sku " + purchase.getSku());
	}

	private void post(final Runnable r) {
		handler.post(() -> {
			if (!disposed) {
				r.run();
			}
		});
	}

	private void log(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}
