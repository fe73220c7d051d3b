/*
 * Holds one public key string constant for the billing package.
 */
package caldeLor.util.sqlite3forroot.Billing;

public class Key {
    public static final String PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
