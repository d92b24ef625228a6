/*
 * Shows an HTML embed snippet in a WebView sized to fit the view. setupWebView turns on JavaScript
 * and plugins, blocks link navigation and registers a one-shot pre-draw listener. Once the view
 * has been laid out, that listener calls createHtmlContent, which rewrites the snippet's numeric
 * width and height attributes to the view's pixel size and wraps it in a minimal page. The page is
 * loaded against the API base URL.
 */
package com.garbetra.util;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbetra.lib.api.client.ClientRequest;
import com.google.common.base.Charsets;

public class VideoUtil {

    public static void setupWebView(final WebView webView, final String tag) {

        // setup webview settings
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // setup webviewclient
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading any navigated URL, so clicked
                // links do nothing.
                return true;
            }
        });

        // wait the complete draw of webview to insert some data in
        final ViewTreeObserver viewTreeObserver = webView.getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    webView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    // These are the size from the last layout, which is done by the time the
                    // pre-draw pass fires.
                    int viewWidth = webView.getWidth();
                    int viewHeight = webView.getHeight();
                    // The listener is removed at once, so the content loads only once rather than
                    // on every redraw.
                    webView.getViewTreeObserver().removeOnPreDrawListener(this);

                    String htmlContent = VideoUtil.createHtmlContent(viewWidth, viewHeight, tag);
                    // The base URL makes relative URLs in the snippet resolve against the API
                    // host.
                    webView.loadDataWithBaseURL(ClientRequest.API_URL, htmlContent, "text/html", Charsets.UTF_8.displayName(), null);

                    return true;
                }
            });
        }
    }

    public static String createHtmlContent(int viewWidth, int viewHeight, String tag) {
        String html = "";

        // A null or empty tag yields an empty string.
        if (!TextUtils.isEmpty(tag)) {

            // Only digit values in single or double quotes match: width='560' becomes width="320"
            // for a 320-pixel view, while width="100%" is left as it is.
            html = tag.replaceAll("width=(\"|')(\\d+)(\"|')", "width=\"" + viewWidth + "\"");
            html = html.replaceAll("height=(\"|')(\\d+)(\"|')", "height=\"" + viewHeight + "\"");

            // The zero body margin and device-width viewport keep the rewritten embed at exactly
            // the view's size.
            html = "<html><head><style>" +
                    "body {margin:0}" +
                    "</style>" +
                    "<meta name=\"viewport\" content=\"width=device-width, " +
                    "initial-scale=1.0, target-densitydpi=device-dpi\" /></head><body>" +
                    html + "</body></html>";
        }
        return html;
    }
}
