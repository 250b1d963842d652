// Stand-in for the app store's billing service, which is not here: nothing is ever bought, so
// every product answers unpaid and every purchase ends not completed. Only a test's own call to
// setPurchasedForTest marks a product as bought.
package billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class Billing {
    private static final Set<String> purchased = new HashSet<>();

    public interface PurchaseListener {
        void onPurchaseFinished(boolean purchased);
    }

    private Billing() {
    }

    public static boolean isPurchased(String product) {
        return purchased.contains(product);
    }

    public static void purchase(Activity activity, String product, PurchaseListener listener) {
        listener.onPurchaseFinished(false);
    }

    public static void setPurchasedForTest(String product, boolean bought) {
        if (bought) {
            purchased.add(product);
        } else {
            purchased.remove(product);
        }
    }
}
