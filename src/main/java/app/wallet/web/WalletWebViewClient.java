/*
 * Web view client that tracks whether the main frame shows an app page or an external page and
 * reports each decision through setExternalHost. Main-frame https loads to app hosts and payment
 * hosts stay in the web view. So do gesture-less loads while an external page is open or from the
 * app deposit page. Returning from an external page clears history once the app page loads.
 * Main-frame connection errors load the bridge error page with a back URL. Only requests for the
 * bridge host reach the bridge interceptor.
 */
package app.wallet.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;
import com.wikixchange.app.MainActivity;

import java.util.Locale;

import org.json.JSONObject;

import task.DeferredAction;

public final class WalletWebViewClient extends BridgeWebViewClient {

    /** Hosts (and their subdomains) that open inside the web view as external pages. */
    public static final String[] ALLOWED_HOSTS = {
            "paysite.example",
            "shaparak.ir",
            "payping.ir",
            "zarinpal.com",
            "directpay.click",
            "admin.appsite.example"
    };

    /**
     * Host reported by the Bridge: only requests for it are intercepted, and failures on it get no
     * error page.
     */
    public final String appHost;
    public final Bridge bridge;
    public final ActivityHandle hostListener;
    /**
     * Updated by setExternalHost on each navigation decision and read by onReceivedError to choose
     * the back URL.
     */
    public boolean externalPageOpen = false;
    /**
     * Set when an app page starts after an external one, and consumed by onPageFinished.
     */
    public boolean clearHistoryPending = false;
    /**
     * Target of the error page's back action, replaced by onReceivedError before each error page
     * load.
     */
    public String backUrl = "https://my.appsite.example/";

    public WalletWebViewClient(Bridge bridge, ActivityHandle hostListener) {
        super(bridge);
        this.bridge = bridge;
        this.appHost = bridge.getHost();
        this.hostListener = hostListener;
    }

    /**
     * Matches a listed host or any subdomain, case-insensitively. "pay.paysite.example" matches
     * through ".paysite.example", but "otherpaysite.example" doesn't because the dot is required.
     * Null gives false.
     */
    public static boolean isPaymentHost(String host) {
        if (host == null) return false;
        String h = host.toLowerCase(Locale.ROOT);
        for (String a : ALLOWED_HOSTS) {
            if (h.equals(a) || h.endsWith("." + a)) return true;
        }
        return false;
    }

    /**
     * Exact match on two hosts only, so their subdomains are not app hosts.
     */
    public static boolean isAppHost(String host) {
        return host != null && (host.equalsIgnoreCase("my.appsite.example")
                || host.equalsIgnoreCase("app.appsite.example"));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        String host = url.getHost();
        String scheme = url.getScheme();
        // Non-https schemes and subframe loads are left to the Bridge client.
        if (!"https".equals(scheme) || !request.isForMainFrame()) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        // Returning false keeps the load in this web view, and reaching an app host clears the
        // external state.
        if (isAppHost(host)) {
            setExternalHost(null, false);
            return false;
        }
        if (isPaymentHost(host)) {
            setExternalHost(host, true);
            return false;
        }
        // Loads without a user gesture, such as redirects, stay in the web view while an external
        // page is open or when they leave the app's /wallet/deposit page.
        if (!request.hasGesture()) {
            if (externalPageOpen) {
                setExternalHost(host, true);
                return false;
            }
            String currentUrl = view.getUrl();
            if (currentUrl != null) {
                Uri cur = Uri.parse(currentUrl);
                String path = cur.getPath();
                if (isAppHost(cur.getHost()) && path != null
                        && path.startsWith("/wallet/deposit")) {
                    setExternalHost(host, true);
                    return false;
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Uri parsed = Uri.parse(url);
        String host = parsed.getHost();
        boolean isAppPage = isAppHost(host);
        // An app page after an external one schedules a history clear for onPageFinished. Any
        // other https page whose host differs from the bridge host counts as external.
        if (isAppPage) {
            if (externalPageOpen) clearHistoryPending = true;
            setExternalHost(null, false);
        } else if ("https".equals(parsed.getScheme()) && host != null
                && !host.equalsIgnoreCase(appHost)) {
            setExternalHost(host, true);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // On the bridge error page, window.__wxBack receives backUrl. JSONObject.quote escapes it
        // into a valid string literal.
        if (url != null && url.equals(bridge.getErrorUrl())) {
            String js = "window.__wxBack=" + JSONObject.quote(backUrl) + ";";
            view.evaluateJavascript(js, null);
            return;
        }
        // History is cleared only after the app page finishes loading, so back navigation no
        // longer reaches the external pages.
        if (clearHistoryPending && url != null
                && isAppHost(Uri.parse(url).getHost())) {
            clearHistoryPending = false;
            view.clearHistory();
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        // HTTP errors are ignored
    }

    @Override
    public final void onReceivedError(
        WebView view, WebResourceRequest request, WebResourceError error) {
        // Subframe failures and any error code other than these four connection errors are
        // ignored.
        if (!request.isForMainFrame()) return;
        // connection error codes
        switch (error.getErrorCode()) {
            case ERROR_HOST_LOOKUP:
            case ERROR_CONNECT:
            case ERROR_TIMEOUT:
            case ERROR_IO:
                break;
            default:
                return;
        }
        String url = request.getUrl().toString();
        String errorUrl = bridge.getErrorUrl();
        // With no error URL, or when the error page itself fails, it returns early so the error
        // page never reloads itself.
        if (errorUrl == null || url.equals(errorUrl)) return;
        String host = request.getUrl().getHost();
        // Failures on the bridge's own host get no error page.
        if (appHost.equalsIgnoreCase(host)) return;
        // page to go back to from the error page
        if (isAppHost(request.getUrl().getHost())) {
            // A failed app page becomes the back target, so leaving the error page retries it.
            backUrl = url;
        } else {
            // A failed external page leads back to the deposit page when an external page was
            // open, and to the app home otherwise.
            backUrl = externalPageOpen
                    ? "https://my.appsite.example/wallet/deposit"
                    : "https://my.appsite.example/";
        }
        // The error page isn't external, so the external state is cleared before it loads.
        setExternalHost(null, false);
        view.loadUrl(errorUrl);
    }

    @Override
    public final android.webkit.WebResourceResponse shouldInterceptRequest(
        WebView view, android.webkit.WebResourceRequest request) {
        // only requests to the local app host go through the bridge
        if (appHost != null && appHost.equalsIgnoreCase(request.getUrl().getHost())) {
            return super.shouldInterceptRequest(view, request);
        }
        // Returning null lets the web view fetch every other host itself.
        return null;
    }

    /**
     * Closing forces the reported host to null. With a null hostListener only the flag changes,
     * and otherwise a DeferredAction with the listener, 5 and the host is run on the activity's UI
     * thread.
     */
    public final void setExternalHost(String host, boolean open) {
        externalPageOpen = open;
        ActivityHandle listener = hostListener;
        if (listener != null) {
            if (!open) host = null;
            DeferredAction action = new DeferredAction(listener, 5, host);
            ((MainActivity) listener.activity).runOnUiThread(action);
        }
    }
}
