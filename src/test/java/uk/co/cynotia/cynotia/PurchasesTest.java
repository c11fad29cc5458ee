/*
 * Tests the purchase path from the page bridge, through the billing service bound at start-up, to
 * MainActivity's result handling. Start.open registers the plain InAppBillingService, the
 * PaidBilling subclass or nothing at all. buy then calls the bridge. Tests check three places: the
 * shadow WebView for a reload or evaluated script, the shadow activity for an IntentSender
 * request, and PaidBilling.consumed for consumed tokens. Purchase results are fed in by calling
 * onActivityResult directly. Destroying the controller checks which connections get unbound.
 */
package uk.co.cynotia.cynotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * Comparing this to the last loaded URL shows whether the activity reloaded the page.
     */
    private static final String RELOAD = "javascript: window.location.reload()";

    /** The billing stand-in set to paid, which only tests may do; it records consumed tokens. */
    static class PaidBilling extends InAppBillingService {
        /**
         * Tokens are kept in call order, so List.of checks catch both missing and repeated
         * consumes.
         */
        final List<String> consumed = new ArrayList<>();

        PaidBilling(Context context) {
            super(context);
        }

        /**
         * Returning true makes getBuyIntent answer RESULT_OK with a BUY_INTENT PendingIntent
         * instead of RESULT_BILLING_UNAVAILABLE.
         */
        @Override
        protected boolean paid() {
            return true;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed.add(purchaseToken);
            // 0 is the service's RESULT_OK.
            return 0;
        }
    }

    /**
     * A new instance is made per test instance, so consumed starts empty in each test.
     */
    private final PaidBilling paid = new PaidBilling(RuntimeEnvironment.getApplication());

    /**
     * Buys "credits_10" through the bridge and returns a shadow of the same WebView for checking
     * what it loaded.
     */
    private static ShadowWebView buy(MainActivity activity) {
        ((WebAppInterface) shadowOf(Start.webView(activity)).getJavascriptInterface("Android")).handleGooglePayment("credits_10");
        return shadowOf(Start.webView(activity));
    }

    @Test
    public void unpaidBuyReloadsPage() {
        // The plain service answers the buy with RESULT_BILLING_UNAVAILABLE and no BUY_INTENT, so
        // the test expects a reload and no purchase screen.
        MainActivity activity = Start.open(new InAppBillingService(RuntimeEnvironment.getApplication()), true).get();
        assertEquals(RELOAD, buy(activity).getLastLoadedUrl());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void paidBuyStartsPurchaseScreen() {
        MainActivity activity = Start.open(paid, true).get();
        buy(activity);
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void withoutBillingServiceBuyDoesNothingAndClosingUnbindsNothing() {
        ActivityController<MainActivity> app = Start.open(null, true);
        // mService is static on MainActivity and stays null when nothing answers the bind intent.
        assertNull(MainActivity.mService);
        // With no service the buy loads nothing, so the start URL is still the last one loaded.
        assertEquals("https://www.app-site.example/androidapp", buy(app.get()).getLastLoadedUrl());
        assertNull(shadowOf(app.get()).getLastIntentSenderRequest());
        app.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void purchaseOkIsHandedToPageAndConsumed() throws Exception {
        MainActivity activity = Start.open(paid, true).get();
        // A result carrying productId and purchaseToken, like the data a completed purchase
        // returns.
        String data = new JSONObject().put("productId", "credits_10").put("purchaseToken", "token-1").toString();
        activity.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "sig"));
        // The page callback is expected to get the data and signature joined by "||", quoted as a
        // JavaScript string by JSONObject.quote. The token read from the data is then expected to
        // be consumed.
        assertEquals("window.handleGooglePaymentCallback(" + JSONObject.quote(data + "||sig") + ")",
                shadowOf(Start.webView(activity)).getLastEvaluatedJavascript());
        assertEquals(List.of("token-1"), paid.consumed);
    }

    @Test
    public void otherPurchaseResults() {
        MainActivity activity = Start.open(paid, true).get();
        ShadowWebView webView = shadowOf(Start.webView(activity));
        // A cancelled result with data is expected to run no callback, consume nothing and not
        // reload.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}"));
        assertNull(webView.getLastEvaluatedJavascript());
        assertTrue(paid.consumed.isEmpty());
        assertFalse(RELOAD.equals(webView.getLastLoadedUrl()));
        // An OK result whose data is not JSON is expected to reload the page.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
        assertEquals(RELOAD, webView.getLastLoadedUrl());
        // Reloading the app URL clears RELOAD as the last loaded URL, so the next assertion proves
        // a fresh reload.
        Start.webView(activity).loadUrl("https://www.app-site.example/androidapp");
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null); // no purchase data
        assertEquals(RELOAD, webView.getLastLoadedUrl());
        // A result for a request code other than 1001 is expected only to show the cancel toast.
        activity.onActivityResult(7, Activity.RESULT_CANCELED, null);
        assertEquals("Purchase Cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingUnbindsBillingService() {
        ActivityController<MainActivity> app = Start.open(paid, true);
        app.destroy();
        // Exactly one connection, the activity's mServiceConn, is expected to be unbound when it
        // closes.
        assertEquals(List.of(app.get().mServiceConn), shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections());
    }
}
