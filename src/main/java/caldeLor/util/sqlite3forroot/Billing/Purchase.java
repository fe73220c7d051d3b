package caldeLor.util.sqlite3forroot.Billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase whose signature has been verified; its JSON is the store's purchase data.
 */
public class Purchase {
    private final String mSku;

    Purchase(String json) throws JSONException {
        mSku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
