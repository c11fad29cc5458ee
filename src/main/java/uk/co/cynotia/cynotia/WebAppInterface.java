/*
 * Exposes two methods to page scripts: one starts an in-app purchase for a product id through
 * MainActivity's bound billing service, and the other opens a link outside the WebView. Both use
 * the static MainActivity fields, so they depend on the activity existing and, for purchases, on
 * the service having connected.
 */
package uk.co.cynotia.cynotia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

public class WebAppInterface {

    Context mContext;

    /**
     * Instantiate the interface and set the context
     */
    WebAppInterface(Context c) {
        mContext = c;
    }


    /**
     * WebView calls JavascriptInterface methods on its own background thread, not the UI thread.
     */
    @JavascriptInterface
    public void handleGooglePayment(String skuID) {
        Log.d("RemoteException", skuID);
        try {

            Bundle resultBundle;
            ArrayList purchaseIds = new ArrayList();
            purchaseIds.add(skuID);
            Bundle productIdBundle = new Bundle();
            productIdBundle.putStringArrayList("ITEM_ID_LIST", purchaseIds);
            // A null mService before binding completes shows up as the NullPointerException caught
            // below, and the purchase is dropped. The details lookup is only logged, and the buy
            // intent is requested whatever it returns.
            resultBundle = MainActivity.mService
                    .getSkuDetails(3, "cp.cynotia",
                            "inapp", productIdBundle);
            MainActivity.debugBundle(resultBundle);
            Bundle buyIntentBundle = MainActivity.mService.getBuyIntent(3,
                    "cp.cynotia", skuID, "inapp", "WakkaWakkaBakka");
            MainActivity.debugBundle(buyIntentBundle);
            // purchaseProcess opens the store's purchase screen; its result comes back to
            // MainActivity.onActivityResult.
            MainActivity.mActivity.purchaseProcess(buyIntentBundle);
        } catch (RemoteException e) {
            Log.d("RemoteException", e.toString());
        } catch (NullPointerException e) {
            Log.d("NullPointerException", e.toString());
        }
    }

    @JavascriptInterface
    public void openExternalLink(String link) {

            // Passes any URL from the page to an ACTION_VIEW intent without the host and path
            // checks that MyWebViewClient applies.
            MainActivity.mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

    }
}
