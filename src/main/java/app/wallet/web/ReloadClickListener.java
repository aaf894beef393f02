/*
 * Click handler that ignores the clicked view and opens the activity's page dialog for the web
 * view given at construction.
 */
package app.wallet.web;

import android.view.View;
import android.webkit.WebView;

import com.wikixchange.app.MainActivity;

public final class ReloadClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final WebView webView;

    public ReloadClickListener(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final void onClick(View v) {
        activity.showPageDialog(webView);
    }
}
