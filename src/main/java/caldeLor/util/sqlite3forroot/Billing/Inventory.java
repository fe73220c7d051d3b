package caldeLor.util.sqlite3forroot.Billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases that the store reports as owned, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
