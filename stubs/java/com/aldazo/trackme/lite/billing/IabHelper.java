// Stand-in for Google's in-app billing helper (IabHelper). Billing is not rebuilt and no store
// exists: setup succeeds, the owned-products query answers from memory (nothing is owned unless a
// test's own call to setOwnedForTest says so), a product-details query fails (no store to ask), and
// every purchase attempt fails. Answers are given at once, on the caller's thread.
package com.aldazo.trackme.lite.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** Products a test marked as owned, and the application they hold for. */
	private static final Set<String> ownedForTest = new HashSet<String>();
	private static Context ownedIn;

	private final Context app;

	/**
	 * The key is unused in this stub; the real helper verifies purchase signatures with it.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		app = ctx.getApplicationContext();
	}

	/**
	 * Test hook: marks a product as owned for the given application (a new application, as each
	 * test has, starts with nothing owned). The app sees it at its next owned-products query.
	 */
	public static synchronized void setOwnedForTest(Context application, String sku) {
		if (ownedIn != application)
			ownedForTest.clear();
		ownedIn = application;
		ownedForTest.add(sku);
	}

	public void enableDebugLogging(boolean enable) { }

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/** Owned products only. */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// This stub does not check that setup ran or that dispose was not called; the real helper
		// throws IllegalStateException in either case.
		Inventory inv = new Inventory();
		synchronized (IabHelper.class) {
			if (ownedIn == app)
				for (String sku : ownedForTest)
					inv.addPurchase(new Purchase(sku));
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	/** With product details: there is no store to give them, so the query fails. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No store to query product details."), null);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// The real helper opens the store's purchase screen and reports through
		// handleActivityResult; this stub calls the listener with a failure at once.
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No store to buy " + sku + " from."), null);
	}

	/** No purchase flow is ever left waiting for an activity result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Nothing runs in the background, so there is no pending operation to mark ended. */
	public void flagEndAsync() { }

	public void dispose() { }
}
