/*
 * Hosts the app's web content in one WebView and connects it to the in-app billing service.
 * onCreate binds the billing service, exposes a WebAppInterface to page scripts under the name
 * Android, and loads either the start page or a local error page, depending on connectivity. The
 * static mService and mActivity fields let WebAppInterface and MyWebViewClient reach the bound
 * service and this activity. A purchase goes from the page through WebAppInterface to
 * purchaseProcess, which launches the buy intent with request code 1001. onActivityResult then
 * passes the signed purchase back to the page and consumes it.
 */
package uk.co.cynotia.cynotia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Set only when onServiceConnected fires after bindService and cleared on disconnect, so it
     * stays null until the asynchronous bind completes.
     */
    static IInAppBillingService mService;
    ServiceConnection mServiceConn;
    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    /**
     * Holds the most recently created instance, assigned at the start of onCreate; other classes
     * use it to start activities, load the error page and launch purchases.
     */
    static MainActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        CookieManager.getInstance().setAcceptCookie(true);
        // Limits the bind intent to the store package, so the binding resolves to that package's
        // billing service.
        serviceIntent.setPackage("com.android.vending");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        WebView webView = findViewById(R.id.webView);
        // The bind completes asynchronously, so a purchase requested before onServiceConnected
        // runs finds mService null.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        WebView.setWebContentsDebuggingEnabled(true);
        // Methods marked @JavascriptInterface on WebAppInterface become callable from page scripts
        // as Android.methodName.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        if (isInternetConnected(mActivity)) {
            webView.loadUrl("https://www.app-site.example/androidapp");
        } else {
            connectionError();
        }

        // MyWebViewClient decides for each navigation whether the page stays in this WebView or
        // opens externally, and shows the error page when the main frame fails.
        webView.setWebViewClient(new MyWebViewClient());
    }

    //check if connected to network
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is false both when no network is active (null info, as in airplane mode) and
        // when the active network is neither connected nor connecting.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        //should check null because in airplane mode it will be null
        return (activeNetwork != null) && (activeNetwork.isConnectedOrConnecting());

    }

    public void connectionError() {
        WebView webView = findViewById(R.id.webView);
        // The reload link points back at the start page, so tapping it retries the normal load
        // inside the WebView.
        String customHtml = "<html><body style=" + "'" + "background:#455269; color:#ffffff;" + "'" + "><div style=" + "'" + "margin:auto; position:absolute; top:20%;" + "'" + "><h1 style=" + "'" + "text-align:center;" + "'" + ">Connection Error</h1><h3 style=" + "'" + "text-align:center;" + "'" + ">You need a internet connection to run this app.</h3><a style=" + "\"" + "text-align: center; text-decoration:none; color: white; " + "\"" + " href=" + "\"" + "https://www.app-site.example/androidapp" + "\"" + "><h4>Tap To Reload!</h4></a></div></body></html>";
        // The page loads as a data: URL, which MyWebViewClient.onPageStarted returns early on, so
        // the error page itself is never sent to an external viewer.
        webView.loadData(customHtml, "text/html", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while mService is set; after a disconnect mService is null and the unbind
        // is skipped.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Logs every key and value of a billing response bundle at error level, between start and end
     * markers.
     */
    static void debugBundle(Bundle response) {
        Set keys = response.keySet();
        Iterator it = keys.iterator();
        Log.e("d", "Dumping Intent start");
        while (it.hasNext()) {
            String key = (String) it.next();
            Log.e("d", "[" + key + "=" + response.get(key) + "]");
        }
        Log.e("c", "Dumping Intent end");
    }


    public void purchaseProcess(Bundle buyIntentBundle) {
        // If BUY_INTENT is missing, pendingIntent is null and the call below throws
        // NullPointerException, which is handled by reloading the page.
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        try {
            // Request code 1001 routes the result to the purchase branch of onActivityResult.
            startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.d(e.toString(), "SendIntentException");
        } catch (NullPointerException e) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("javascript: window.location.reload()");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1001) {

            try {
                // A null data intent raises NullPointerException and unparseable purchase JSON
                // raises JSONException; in both cases the page is reloaded.
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                JSONObject jsonObject = new JSONObject(purchaseData);
                String purchaseToken = jsonObject.optString("purchaseToken");
                String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                WebView webView = findViewById(R.id.webView);
                if (resultCode == Activity.RESULT_OK) {
                    // The purchase JSON and the signature are joined with || and passed as one
                    // quoted JS string, so data D and signature S become "D||S".
                    webView.evaluateJavascript("window.handleGooglePaymentCallback(" + JSONObject.quote(purchaseData + "||" + signature) + ")", null);
                    try {
                        // Consuming with the purchase token lets the same item be bought again;
                        // this happens after the page has been given the purchase.
                        mService.consumePurchase(3, getPackageName(), purchaseToken);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.i("RESULT_CANCELED", resultCode + "");
                } else {
                    Log.i("Unknown Error", resultCode + "");
                }
            } catch (JSONException e) {
                WebView webView = findViewById(R.id.webView);
                webView.loadUrl("javascript: window.location.reload()");
                e.printStackTrace();
            } catch (NullPointerException e) {
                WebView webView = findViewById(R.id.webView);
                webView.loadUrl("javascript: window.location.reload()");
            }
        } else {
            // Any other request code only shows a toast, and only when the result is cancelled.
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(mActivity, "Purchase Cancelled", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
