/*
 * Shared set-up for the activity tests, plus a runnable test that boots the app and prints its
 * state. open registers a billing binder for the bind intent and can drop the active network, both
 * before setup runs onCreate. webView finds the activity's WebView by id. start uses the plain
 * service and picks online or offline from a system property.
 */
package uk.co.cynotia.cynotia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app under Robolectric, its host: mvn -q test -Dtest=Start [-Doffline=true] */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Opens MainActivity as Android would, with the billing service, if any, bound to its intent. */
    static ActivityController<MainActivity> open(InAppBillingService billing, boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        if (billing != null) {
            // Action and package must match the intent MainActivity binds, so that Robolectric's
            // bindService resolves to this component and hands billing back as the binder.
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                    .setPackage("com.android.vending");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
        }
        // With no active network info, connectivity checks see no network. When online,
        // Robolectric's default network is left as it is.
        if (!online) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        }
        // setup drives the activity through create, start and resume, so every registration above
        // must come before it.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the offline property is "true" in any case. If the
        // property is absent or anything else, the app starts online.
        MainActivity activity = open(new InAppBillingService(app), !Boolean.getBoolean("offline")).get();
        WebView webView = webView(activity);
        System.out.println("billing service bound: " + (MainActivity.mService != null));
        // Offline, no URL is loaded, so the HTML given to loadData is printed instead.
        System.out.println("WebView loaded: " + (shadowOf(webView).getLastLoadedUrl() != null
                ? shadowOf(webView).getLastLoadedUrl() : shadowOf(webView).getLastLoadData().data));
    }
}
