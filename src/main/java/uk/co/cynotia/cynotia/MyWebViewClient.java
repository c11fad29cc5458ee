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
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError ee) {
        Log.i("WEB_VIEW_TEST", "error code:" +  ee);
        if (request.isForMainFrame()) {
            MainActivity.mActivity.connectionError();
        }
        super.onReceivedError(view, request, ee);

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Uri uri = Uri.parse(url);
        if ("data".equals(uri.getScheme())) {
            return;
        }
        String currentURL = uri.getHost();
        String currentPath = uri.getPath();
        Log.i("CurrentURL:", currentURL + "");
        String fullPath = uri.getPath();
        Log.i("WAKAKAKAKAKAKA", fullPath);

        String varbDefaultFormPath = "/form/";
        if (fullPath.indexOf(varbDefaultFormPath)> -1) {
            varbDefaultFormPath = fullPath;
        }
        String varbDefaultReportsPath = "/report";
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

        boolean keepUrl = Arrays.asList(permittedPaths).contains(currentPath);
        boolean keepDomain = Arrays.asList(permittedDomainNames).contains(currentURL);
        if (!keepUrl || !keepDomain) {
            MainActivity.mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            view.stopLoading();
        }
    }

}
