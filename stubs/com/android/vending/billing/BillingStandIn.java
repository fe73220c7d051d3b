package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/** Stand-in for the store's billing service (stubs/): answers unpaid; owns nothing unless a test adds it. */
public class BillingStandIn extends IInAppBillingService.Stub {
	private final ArrayList<String> ownedData = new ArrayList<String>();
	private final ArrayList<String> ownedSignatures = new ArrayList<String>();

	// For a test's own call only
	public void addOwned(String purchaseJson, String signature) {
		ownedData.add(purchaseJson);
		ownedSignatures.add(signature);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		// Refuses every sku with a nonzero code and no BUY_INTENT, unlike the store's service,
		// which sells valid skus.
		answer.putInt("RESPONSE_CODE", 1);
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ownedData);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ownedSignatures);
		return answer;
	}
}
