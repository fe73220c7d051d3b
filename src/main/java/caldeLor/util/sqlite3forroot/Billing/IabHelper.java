/*
 * Binds the store's billing service, asks whether in-app items are supported, lists owned items
 * and runs the buy flow, handing every outcome to a listener as an IabResult. startSetup has to
 * connect before queryInventoryAsync or launchPurchaseFlow, because both call the bound service
 * held in mService, and dispose unbinds it. A purchase starts in launchPurchaseFlow, which
 * remembers the request code and listener, and ends when the activity passes its result to
 * handleActivityResult. Owned items and finished purchases both go through verifiedPurchase, which
 * checks the RSA signature over the purchase JSON with the public key and gives null on any
 * failure.
 */
package caldeLor.util.sqlite3forroot.Billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/** The store's in-app billing, version 3. A purchase counts only when its signature verifies against the public key. */
public class IabHelper {
    /**
     * Used as the response code whenever a failure has no store code of its own: an exception, a
     * missing service or a signature that does not verify.
     */
    static final int ERROR = -1000;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context mContext;
    private final String mPublicKey;
    private boolean mDebugLog;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or dispose;
     * queryInventoryAsync and launchPurchaseFlow call it inside try blocks, so a null service
     * reaches their listeners as an ERROR result instead of escaping.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Kept from launchPurchaseFlow until handleActivityResult, which ignores results that carry
     * any other request code.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Binding and unbinding both go through the application context, so they use the same
        // context whatever Context the caller passed.
        mContext = context.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        final IabResult unavailable = new IabResult(ERROR, "Billing service unavailable on device");
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // A null interface from asInterface counts as unavailable; otherwise the code
                    // from isBillingSupported becomes the result, so 0 means setup succeeded.
                    listener.onIabSetupFinished(mService == null ? unavailable
                            : new IabResult(mService.isBillingSupported(3, mContext.getPackageName(), "inapp"), "Billing setup"));
                } catch (Exception e) {
                    listener.onIabSetupFinished(new IabResult(ERROR, "Billing setup failed: " + e));
                }
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When bindService refuses, the listener hears before startSetup returns, and mServiceConn
        // is cleared so dispose does not unbind a connection that never bound; otherwise the
        // listener is called later from onServiceConnected.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(unavailable);
        }
    }

    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Created outside the task so onPostExecute can pass it on even after a failure, when it
        // may hold only the purchases added before the exception.
        final Inventory inventory = new Inventory();
        new AsyncTask<Void, Void, IabResult>() {
            protected IabResult doInBackground(Void... params) {
                try {
                    Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // A missing data list gives an empty inventory; the signature list is read at
                    // the same index, so it is expected to be at least as long.
                    for (int i = 0; data != null && i < data.size(); i++) {
                        // Items whose signature does not verify are left out, and the result code
                        // is unchanged by them.
                        Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
                        if (purchase != null) {
                            inventory.addPurchase(purchase);
                        }
                    }
                    return new IabResult(owned.getInt("RESPONSE_CODE"), "Inventory refresh");
                } catch (Exception e) {
                    return new IabResult(ERROR, "Inventory refresh failed: " + e);
                }
            }

            protected void onPostExecute(IabResult result) {
                // onPostExecute runs on the main thread, so the listener may touch views.
                listener.onQueryInventoryFinished(result, inventory);
            }
        }.execute();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != 0) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // Set only once the store returned a buy intent, so a refused request leaves an
            // earlier flow's listener in place.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(ERROR, "Unable to start the purchase: " + e), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the activity pass the result on to its own handling.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // A cancelled activity or missing data becomes ERROR; with RESULT_OK, an intent that has
        // no RESPONSE_CODE extra reads as 0.
        int response = resultCode != Activity.RESULT_OK || data == null ? ERROR : data.getIntExtra("RESPONSE_CODE", 0);
        // data is non-null whenever response is 0, because null data already gave ERROR above.
        Purchase purchase = response == 0 ? verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE")) : null;
        // A store success whose signature fails is reported as ERROR; for example, response 0 with
        // an unverified signature ends as "Purchase failed or not verified (response: -1000)".
        mPurchaseListener.onIabPurchaseFinished(purchase != null ? new IabResult(0, "Purchase successful")
                : new IabResult(response == 0 ? ERROR : response, "Purchase failed or not verified"), purchase);
        return true;
    }

    Purchase verifiedPurchase(String json, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The key is decoded and parsed on every call; a malformed key, signature or encoding
            // throws, and so yields null.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            sig.update(json.getBytes("UTF-8"));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                // The Purchase constructor reads productId from the JSON, so verified data without
                // that field also lands in the catch and gives null.
                return new Purchase(json);
            }
        } catch (Exception e) {
            if (mDebugLog) {
                Log.d("IabHelper", "Purchase not verified: " + e);
            }
        }
        return null;
    }
}
