package caldeLor.util.sqlite3forroot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import caldeLor.util.sqlite3forroot.Billing.IabHelper;
import caldeLor.util.sqlite3forroot.Billing.IabResult;
import caldeLor.util.sqlite3forroot.Billing.Inventory;
import caldeLor.util.sqlite3forroot.Billing.Purchase;

public class MainActivity extends Activity {

	// Debug tag, for logging
	public static final String TAG = "SQLITE";

	// Should the ads be hidden?
	boolean removeAd;

	boolean service;

	// The helper object
	IabHelper mHelper;

	// Buttons
	Button gotoReadme;
	Button gotoInstall;
	Button gotoSupport;
	Button gotoPurchase;
	ProgressDialog pd;

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// Bind buttons
		gotoReadme = findViewById(R.id.goto_readme);
		gotoInstall = findViewById(R.id.goto_install);
		gotoSupport = findViewById(R.id.goto_support);
		gotoPurchase = findViewById(R.id.goto_purchase);

		// Setup the progress dialog
		pd = new ProgressDialog(this);
		pd.setTitle("Checking In-App purchases");
		pd.setIndeterminate(false);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(false);
		pd.show(); // Hidden after query

		// App-specific public key from the Google Play developer console
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Enable debug logging
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// There was a problem; hide the purchase button.
					Log.i(TAG, "Problem setting up in-app billing: " + result);
					gotoPurchase.setVisibility(View.GONE);
					pd.dismiss();
					return;
				} else {
					// IAB is set up. Now query the inventory of owned items.
					if (mHelper != null) {
						Log.d(TAG, "Setup successful. Querying inventory.");
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
			}
		});

		// Lock to landscape on extra-large screens
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		gotoReadme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent rIntent = new Intent(MainActivity.this, Readme.class);
				startActivity(rIntent);
			}
		});

		gotoInstall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("MainActivity", "Launching Installer.class");
				Intent iIntent = new Intent(MainActivity.this, Installer.class);
				iIntent.putExtra("REMOVE_AD", removeAd);
				startActivity(iIntent);
			}
		});

		gotoSupport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String googleGroup = "https://groups.google.com/d/forum/sqlite-installer-for-root";
				Intent sIntent = new Intent(Intent.ACTION_VIEW);
				sIntent.setData(Uri.parse(googleGroup));
				startActivity(sIntent);
			}
		});

		gotoPurchase.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pIntent = new Intent(MainActivity.this, Purchases.class);
				pIntent.putExtra("REMOVE_AD", removeAd);
				startActivity(pIntent);
			}

		});
	}

	public void setAd() {
		try {
			MMAdView mmadView = findViewById(R.id.adView);

			if (removeAd == true) {
				mmadView.setVisibility(View.GONE);
			} else {
				MMRequest request = new MMRequest();
				mmadView.setMMRequest(request);
				mmadView.getAd();
			}
		} catch (Exception e) {
			// Ad errors are ignored
		}
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				pd.dismiss();
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Check for donation items we own
			Purchase donation1 = inventory.getPurchase("donate.1");
			Purchase donation5 = inventory.getPurchase("donate.5");

			// Do we have either of these products?
			if (donation1 == null && donation5 == null) {
				// Donation not found, enable ads
				Log.i(TAG, "No donation, enabling ads");
				removeAd = false;
			} else {
				// Donation found, disable ads
				Log.i(TAG, "Donated, disabling ads");
				removeAd = true;
			}

			// Show or hide the ad
			setAd();

			pd.dismiss();

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	/** Accepts every purchase; the developer payload is not checked. */
	boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}
}
