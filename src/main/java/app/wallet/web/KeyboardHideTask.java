/*
 * Posted by ActivityCallbacks after a keyboard state change, it injects a script only into
 * app-host pages and passes the script's result to CodeFieldCallback.
 */
package app.wallet.web;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.getcapacitor.plugin.CodeFieldCallback;
import com.wikixchange.app.MainActivity;

/**
 * Hides fixed bottom elements while the keyboard is open and scrolls the focused field into view.
 */
public final class KeyboardHideTask implements Runnable {
    public final MainActivity activity;
    public final View view;
    public final boolean visible;

    public KeyboardHideTask(MainActivity activity, View view, boolean visible) {
        this.activity = activity;
        this.view = view;
        this.visible = visible;
    }

    @Override
    public final void run() {
        WebView wv = (WebView) view;
        // A task posted for an older state is dropped when the keyboard flipped again within the
        // delay.
        if (visible != activity.keyboardOpen) return;
        String wvUrl = wv.getUrl();
        if (wvUrl == null) return;
        String host = Uri.parse(wvUrl).getHost();
        if (!WalletWebViewClient.isAppHost(host)) return;
        // The script first restores every element it hid earlier from the attribute holding the
        // original inline visibility. When open, it hides fixed elements at the bottom (bottom ≤
        // 1px) that are under 30% of the viewport high and don't contain the focused element. With
        // innerHeight 800, a 56px footer is hidden and a 300px sheet is kept. It returns whether
        // focus is on a one-time-code field.
        String js =
            "(function(open){"
            + "var A='data-wx-kb-hidden';"
            + "document.querySelectorAll('['+A+']').forEach(function(e){"
            + "e.style.visibility=e.getAttribute(A);e.removeAttribute(A);});"
            + "if(!open)return;"
            + "var f=document.activeElement;"
            + "var all=document.body?document.body.getElementsByTagName('*'):[];"
            + "for(var i=0;i<all.length;i++){"
            + "var e=all[i];"
            + "var s=getComputedStyle(e);"
            + "if(s.position==='fixed'&&parseFloat(s.bottom)<=1"
            + "&&e.getBoundingClientRect().height<window.innerHeight*0.3"
            + "&&!(f&&e.contains(f))){"
            + "e.setAttribute(A,e.style.visibility||'');"
            + "e.style.visibility='hidden';}}"
            + "if(f&&f!==document.body&&f.scrollIntoView){"
            + "f.scrollIntoView({block:'center',behavior:'smooth'});}"
            + "return !!(f&&f.getAttribute&&"
            + "f.getAttribute('autocomplete')==='one-time-code');"
            + "})(" + visible + ");";
        // evaluateJavascript delivers the boolean as its JSON text, "true" or "false", to
        // CodeFieldCallback.
        wv.evaluateJavascript(js, new CodeFieldCallback(1, activity));
    }
}
