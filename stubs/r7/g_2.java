// Stand-in for the PremiumHelper SDK's purchase-validation setting (not served): the one value the app names.
package r7;

public class g_2 {
    public enum b {
        VALIDATE_INTENT
    }
}
