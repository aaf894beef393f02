package task;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.wallet.web.ActivityHandle;
import app.wallet.web.ReloadClickListener;
import com.wikixchange.app.MainActivity;
import com.wikixchange.app.R;

/**
 * Work that a web view client hands to the UI thread. Mode 5 shows the top bar for an open
 * external host, or removes it for a null host, and has the web view's insets applied again.
 */
public final class DeferredAction implements Runnable {
    public final ActivityHandle handle;
    public final int mode;
    public final String host;

    public DeferredAction(ActivityHandle handle, int mode, String host) {
        this.handle = handle;
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void run() {
        if (mode != 5) return;
        MainActivity activity = (MainActivity) handle.activity;
        WebView webView = activity.getBridge().getWebView();
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.removeView(activity.topBar);
        activity.topBar = null;
        if (host != null) {
            LinearLayout bar = new LinearLayout(activity);
            bar.setBackgroundColor(0xFF37474F);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            TextView name = new TextView(activity);
            name.setText(host);
            name.setTextColor(Color.WHITE);
            name.setPadding(32, 0, 0, 0);
            bar.addView(name, new LinearLayout.LayoutParams(0, -2, 1));
            bar.addView(activity.button(R.string.page_options, new ReloadClickListener(activity, webView)));
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                    activity.getResources().getDisplayMetrics());
            // Right above the web view, so that the lock overlay stays on top.
            content.addView(bar, 1, new FrameLayout.LayoutParams(-1, height, Gravity.TOP));
            activity.topBar = bar;
        }
        webView.requestApplyInsets();
    }
}
