/*
 * Donation screen: on create it starts billing setup with itself as the listener, wires the two
 * donate buttons and either hides the ad or requests one. A tap launches a purchase only after
 * setup has succeeded. The result comes back through onActivityResult to the helper, which calls
 * onIabPurchaseFinished, and that shows a toast. The helper is disposed when the activity is
 * destroyed.
 */
package caldeLor.util.sqlite3forroot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import caldeLor.util.sqlite3forroot.Billing.IabHelper;
import caldeLor.util.sqlite3forroot.Billing.IabResult;
import caldeLor.util.sqlite3forroot.Billing.Key;
import caldeLor.util.sqlite3forroot.Billing.Purchase;
import caldeLor.util.sqlite3forroot.Billing.SKU;

public class Purchases extends Activity implements OnClickListener, IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

	/**
	 * Passed to launchPurchaseFlow; handleActivityResult accepts only results that carry this
	 * code.
	 */
	static final int RC_REQUEST = 10001;

	private boolean removeAd;
	private boolean setupDone;
	private IabHelper mHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchases);
		// A missing extra counts as false, so the ad is requested.
		removeAd = getIntent().getBooleanExtra("REMOVE_AD", false);

		mHelper = new IabHelper(this, Key.PUBLIC_KEY);
		mHelper.startSetup(this);

		findViewById(R.id.donate1).setOnClickListener(this);
		findViewById(R.id.donate5).setOnClickListener(this);

		setAd();
	}

	public void setAd() {
		MMAdView mmadView = findViewById(R.id.adView);
		if (removeAd == true) {
			mmadView.setVisibility(View.GONE);
		} else {
			MMRequest request = new MMRequest();
			mmadView.setMMRequest(request);
			mmadView.getAd();
		}
	}

	public void onIabSetupFinished(IabResult result) {
		if (result.isFailure()) {
			Toast.makeText(this, "Problem setting up in-app billing: " + result.getMessage(), Toast.LENGTH_LONG).show();
		} else {
			setupDone = true;
		}
	}

	// The donate buttons buy nothing until setup has succeeded
	@Override
	public void onClick(View v) {
		if (setupDone) {
			// Any view other than donate1 buys SKU.DONATE5.
			mHelper.launchPurchaseFlow(this, v.getId() == R.id.donate1 ? SKU.DONATE1 : SKU.DONATE5, RC_REQUEST, this, "");
		}
	}

	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		String answer = result.isFailure() ? "Error purchasing: " + result.getMessage() : "Thank you for your donation!";
		Toast.makeText(this, answer, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that the helper does not claim go to the default handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds the billing service that startSetup bound.
		mHelper.dispose();
	}
}
