/*
 * Keeps navigation inside the WebView only for a fixed set of hosts and paths and sends every
 * other URL to an external viewer. It also replaces failed main-frame loads with MainActivity's
 * error page. Both callbacks reach the activity through the static MainActivity.mActivity, so they
 * depend on onCreate having run.
 */
package uk.co.cynotia.cynotia;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;

public class MyWebViewClient extends WebViewClient {
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.i("WEB_VIEW_TEST", "error code:" +  error);
        // Failures of subresources such as images or scripts are only logged; only a main-frame
        // failure switches to the error page.
        if (request.isForMainFrame()) {
            MainActivity.mActivity.connectionError();
        }
        super.onReceivedError(view, request, error);

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Uri uri = Uri.parse(url);
        // data: URLs, such as the connection-error page, have no host or path to check, so they
        // always stay in the WebView.
        if ("data".equals(uri.getScheme())) {
            return;
        }
        String currentHost = uri.getHost();
        Log.i("CurrentURL:", currentHost + "");
        String fullPath = uri.getPath();
        Log.i("WAKAKAKAKAKAKA", fullPath);

        String varbDefaultFormPath = "/form/";
        // Any path containing /form/ is admitted by putting that path itself into the list;
        // otherwise the entry stays the literal /form/. For example, /app/form/42 matches but
        // /forms/42 does not.
        if (fullPath.indexOf(varbDefaultFormPath)> -1) {
            varbDefaultFormPath = fullPath;
        }
        String varbDefaultReportsPath = "/report";
        // The test looks for /reports/ while the fallback entry is /report, so /reports/7 is
        // admitted whole and /report matches only exactly.
        if (fullPath.indexOf("/reports/")> -1) {
            varbDefaultReportsPath = fullPath;
        }

        String varbDefaultPaymentPath = "/payment";
        if (fullPath.indexOf("/payment/")> -1) {
            varbDefaultPaymentPath = fullPath;
        }

        String[] permittedDomainNames = {"www.app-site.example",
                                         "secure.eu.tnspayments.com",
                                         "secure.uat.tnspayments.com",
                                         "www.sandbox.paypal.com",
                                         "www.paypal.com"};

        String[] permittedPaths = {"/",
                                    "/cgi-bin/webscr",
                                    "/androidapp"
                                    ,"/product-selection",
                                    "/processPayment",
                                    "/payment-mobile",
                                     varbDefaultPaymentPath,
                                     varbDefaultFormPath,
                                     "/redeem",
                                     "/legacy-accounts",
                                     "/getReport",
                                     "/report/upgrade",
                                     varbDefaultReportsPath};

        // Paths match exactly: /androidapp/ with a trailing slash fails. A URL stays in the
        // WebView only if both its path and its host pass.
        boolean keepUrl = Arrays.asList(permittedPaths).contains(fullPath);
        boolean keepDomain = Arrays.asList(permittedDomainNames).contains(currentHost);
        if (!keepUrl || !keepDomain) {
            // A rejected URL opens through an ACTION_VIEW intent and the WebView load is stopped,
            // so the current page remains.
            MainActivity.mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            view.stopLoading();
        }
    }

}
