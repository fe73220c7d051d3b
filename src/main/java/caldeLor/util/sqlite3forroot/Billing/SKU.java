/*
 * Groups three product identifier strings, two donation amounts and a notify service, as constants
 * in the billing package.
 */
package caldeLor.util.sqlite3forroot.Billing;

public class SKU {
    public static final String DONATE1 = "donate.1";
    public static final String DONATE5 = "donate.5";
    public static final String NOTIFY_SERVICE = "notify_service";
}
