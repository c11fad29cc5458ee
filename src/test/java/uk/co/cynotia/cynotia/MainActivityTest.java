/*
 * Exercises MainActivity's WebView under Robolectric. Start.open builds the activity online or
 * offline, and Start.webView finds its WebView. Each test reads the shadow WebView for the last
 * URL or HTML it loaded, or calls the activity's WebViewClient directly with chosen URLs and
 * requests. The shadow activity's next started intent shows whether a link went to an outside
 * browser. The stopped field records whether the client stopped a load, and the navigation test
 * clears it after each URL that stops.
 */
package uk.co.cynotia.cynotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Written by the WebView subclass in the navigation test. JUnit makes a new test instance for
     * each test, so it starts false every time.
     */
    private boolean stopped;

    /**
     * Matches only the heading inside the HTML passed to loadData, so the check holds whatever
     * else the error page contains.
     */
    private static void assertConnectionError(WebView webView) {
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("<h1 style='text-align:center;'>Connection Error</h1>"));
    }

    /**
     * getNextStartedActivity removes the intent it returns from the queue, so each call checks the
     * next browser launch. The URL is parsed so it compares equal to intent.getData.
     */
    private static void assertOpenedInBrowser(MainActivity activity, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    @Test
    public void opensWebAppOnlineWithBridge() {
        // A null billing service means nothing is registered for the billing bind, and true leaves
        // Robolectric's default network in place.
        WebView webView = Start.webView(Start.open(null, true).get());
        assertEquals("https://www.app-site.example/androidapp", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled() && webView.getSettings().getDomStorageEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof WebAppInterface);
    }

    @Test
    public void showsConnectionErrorOffline() {
        WebView webView = Start.webView(Start.open(null, false).get());
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertConnectionError(webView);
    }

    @Test
    public void navigationKeepsPermittedPagesAndOpensOthersInBrowser() {
        MainActivity activity = Start.open(null, true).get();
        // A separate WebView is handed to the client so the test can see whether the client calls
        // stopLoading, without stopping the activity's own WebView.
        WebView webView = new WebView(activity) {
            @Override
            public void stopLoading() {
                stopped = true;
            }
        };
        WebViewClient client = shadowOf(Start.webView(activity)).getWebViewClient();
        // These URLs are expected to stay in the app, with no browser intent and no stopLoading:
        // app pages, a payment site, and a data URL shaped like the error page.
        for (String url : new String[] {"https://www.app-site.example/product-selection",
                "https://www.app-site.example/form/42", "https://www.paypal.com/cgi-bin/webscr",
                "data:text/html,<html><h1>Connection Error</h1></html>"}) {
            client.onPageStarted(webView, url, null);
            // The URL is the assertion message, so a failure names the URL that broke the rule.
            assertNull(url, shadowOf(activity).getNextStartedActivity());
            assertFalse(url, stopped);
        }
        // Both of these go to the browser: an account page on the app's own host and the app path
        // on another host. So the host alone does not decide.
        for (String url : new String[] {"https://www.app-site.example/account",
                "https://other.example/androidapp"}) {
            client.onPageStarted(webView, url, null);
            assertOpenedInBrowser(activity, url);
            assertTrue(url, stopped);
            // Cleared so the next URL must stop the load again on its own.
            stopped = false;
        }
    }

    /**
     * A dynamic proxy answers getUrl with the app URL and every other method with mainFrame, which
     * is what isForMainFrame reads.
     */
    private WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl")
                        ? Uri.parse("https://www.app-site.example/androidapp") : mainFrame);
    }

    @Test
    public void mainFrameLoadErrorShowsConnectionErrorAndSubresourceErrorDoesNot() {
        WebView webView = Start.webView(Start.open(null, true).get());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A subresource error, even with a null error object, is expected to load nothing.
        client.onReceivedError(webView, request(false), null);
        assertNull(shadowOf(webView).getLastLoadData());
        // A main-frame host lookup failure is expected to replace the page with the error HTML.
        client.onReceivedError(webView, request(true), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertConnectionError(webView);
    }

    @Test
    public void externalLinkOpensInBrowser() {
        MainActivity activity = Start.open(null, true).get();
        // Fetched under the same "Android" name the page uses, then called directly as page script
        // would.
        WebAppInterface bridge = (WebAppInterface) shadowOf(Start.webView(activity)).getJavascriptInterface("Android");
        bridge.openExternalLink("https://other.example/help");
        assertOpenedInBrowser(activity, "https://other.example/help");
    }
}
