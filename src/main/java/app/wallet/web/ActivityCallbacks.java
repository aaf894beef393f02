/*
 * Callbacks for window insets, the SMS retrieval result, IME content commits and the app-lock
 * biometric outcome, with mode selecting what applyLockResult does. onApplyWindowInsets turns
 * system-bar, cutout and keyboard insets into margins on the content view and the optional top
 * bar, and it posts a KeyboardHideTask whenever the keyboard state flips. onResult pulls a numeric
 * code out of an SMS and types it into a one-time-code field of an app-host page. commitContent
 * wraps an IME commit into a payload for the activity view, and LockAuthCallback calls
 * applyLockResult after a biometric prompt.
 */
package app.wallet.web;

import android.app.Activity;
import android.content.ClipData;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.view.WindowInsetsCompat;

import com.wikixchange.app.MainActivity;
import com.wikixchange.app.R;

import compat.ContentBuilder;
import compat.ContentBuilderImpl;
import compat.ContentPayload;
import compat.InsetsListener;
import compat.ViewHelper;
import compat.WindowInsetsWrapper;
import content.ContentInfoWrapper;
import graphics.InsetValues;
import result.ActivityOutcome;
import result.ResultCallback;
import support.ContentInfoImpl;
import widget.ContentEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ActivityCallbacks implements InsetsListener, ResultCallback {
    /**
     * Typed as KeyEvent.Callback, but the methods cast it to MainActivity, and commitContent casts
     * it to ContentEditText, so it must have the type that the called method expects.
     */
    public final KeyEvent.Callback activity;
    public final int mode; // 1 = enable lock, 2 = unlock, any other = disable lock

    public ActivityCallbacks(KeyEvent.Callback activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View v, WindowInsetsWrapper insets) {
        MainActivity activity = (MainActivity) this.activity;
        // system bar and keyboard insets
        InsetValues barInsets = insets.impl.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        InsetValues imeInsets = insets.impl.getInsets(WindowInsetsCompat.Type.ime());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
        // The larger of the bar and keyboard bottom insets becomes the bottom margin: bar 48 with
        // keyboard 900 gives 900, and a hidden keyboard with inset 0 gives 48.
        int bottom = Math.max(barInsets.bottom, imeInsets.bottom);
        // The keyboard counts as open only when its inset is larger than the bar inset, so an IME
        // inset of zero or a small one reads as closed.
        boolean keyboardOpen = imeInsets.bottom > barInsets.bottom;

        // Only a change of state schedules a task. KeyboardHideTask drops itself if
        // activity.keyboardOpen no longer matches its value after the 250 ms delay, so quick open
        // and close swings do no work.
        if (keyboardOpen != activity.keyboardOpen) {
            activity.keyboardOpen = keyboardOpen;
            v.postDelayed(new KeyboardHideTask(activity, v, keyboardOpen), 250);
        }

        // Stored raw on the activity, before the top-bar height is added below.
        activity.topInset = barInsets.top;
        // 44 dp of extra top space is reserved only when the top bar exists.
        int top = barInsets.top + (activity.topBar != null ? (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0f, activity.getResources().getDisplayMetrics()) : 0);
        // The top bar sits below the status bar and between the side insets. Its params are
        // replaced only when a margin differs, so an unchanged pass sets no new layout params.
        if (activity.topBar != null) {
            FrameLayout.LayoutParams barParams = (FrameLayout.LayoutParams)activity.topBar.getLayoutParams();
            if (barParams.topMargin != barInsets.top || barParams.leftMargin != barInsets.left || barParams.rightMargin != barInsets.right) {
                barParams.setMargins(barInsets.left, barInsets.top, barInsets.right, 0);
                activity.topBar.setLayoutParams(barParams);
            }
        }
        // Same change check for the content view, whose top margin includes the bar height. For
        // example, a 24 px status bar at density 2.0 gives 24 + 88 = 112.
        if (params.leftMargin != barInsets.left || params.topMargin != top || params.rightMargin != barInsets.right || params.bottomMargin != bottom) {
            params.setMargins(barInsets.left, top, barInsets.right, bottom);
            v.setLayoutParams(params);
        }
        // Returning CONSUMED keeps these insets from reaching child views, so the margins set here
        // are their only effect.
        return WindowInsetsWrapper.CONSUMED;
    }

    /**
     * Only RESULT_OK with data that carries the SMS extra can yield a code. Any other result
     * returns without action.
     */
    @Override
    public void onResult(Object result) {
        String code = null;
        ActivityOutcome r = (ActivityOutcome) result;
        MainActivity activity = (MainActivity) this.activity;
        if (r.resultCode == Activity.RESULT_OK && r.data != null) {
            String sms = r.data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
            if (sms != null) {
                StringBuilder normalized = new StringBuilder(sms.length());
                // Arabic-Indic (U+0660–0669) and extended Arabic-Indic (U+06F0–06F9) digits are
                // shifted to ASCII for the regexes. For example, U+06F5 is 1781, and 1781 minus
                // 1728 gives 53, which is '5'. U+0663 is 1635, and 1635 minus 1584 gives 51, which
                // is '3'.
                for (char c : sms.toCharArray()) {
                    if (c >= '\u06F0' && c <= '\u06F9') {
                        normalized.append((char)(c - 1728));
                    } else if (c >= '\u0660' && c <= '\u0669') {
                        normalized.append((char)(c - 1584));
                    } else {
                        normalized.append(c);
                    }
                }
                // A '#' followed by 4 to 8 digits and no further digit is tried first. "#4821 is
                // your code" yields 4821, but "#123456789" matches at no length and falls back to
                // CODE_PATTERN.
                Matcher ppMatcher = Pattern.compile("#([0-9]{4,8})(?![0-9])").matcher(normalized);
                if (ppMatcher.find()) {
                    code = ppMatcher.group(1);
                } else {
                    Matcher generic = MainActivity.CODE_PATTERN.matcher(normalized);
                    code = generic.find() ? generic.group(1) : null;
                }
            }
        }
        if (code == null) return;

        // A missing bridge or web view leaves the URL null, so nothing is injected.
        WebView wv = activity.getBridge() != null ? activity.getBridge().getWebView() : null;
        String url = wv != null ? wv.getUrl() : null;
        if (url != null) {
            String host = Uri.parse(url).getHost();
            // The code is spliced into a JavaScript string literal, so only a pure 4–8 digit value
            // on an app-host page is used. Anything CODE_PATTERN captured that fails this check is
            // dropped.
            if (WalletWebViewClient.isAppHost(host) && code.matches("[0-9]{4,8}")) {
                // The script prefers the focused element when it is a one-time-code field,
                // otherwise it takes the first such input. It sets the value through the native
                // HTMLInputElement setter and fires bubbling input and change events so that page
                // scripts which watch them see the value.
                String js = "(function(c){var e=document.activeElement;"
                        + "if(!e||e.getAttribute('autocomplete')!=='one-time-code'){"
                        + "e=document.querySelector('input[autocomplete=\"one-time-code\"]');}"
                        + "if(!e)return;e.focus();"
                        + "var s=Object.getOwnPropertyDescriptor("
                        + "HTMLInputElement.prototype,'value').set;"
                        + "s.call(e,c);"
                        + "e.dispatchEvent(new Event('input',{bubbles:true}));"
                        + "e.dispatchEvent(new Event('change',{bubbles:true}));})"
                        + "('" + code + "');";
                wv.evaluateJavascript(js, null);
            }
        }
    }

    /**
     * On API 25+ with the read-grant flag it first requests URI permission and returns false if
     * that throws. The content info goes into a new or copied Bundle, so the caller's opts object
     * is not modified.
     */
    public boolean commitContent(ContentInfoWrapper inputContentInfo, int flags,
                                 Bundle opts) {
        // flag 1: grant read permission on the content URI
        if (Build.VERSION.SDK_INT >= 25
                && (flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                ((ContentInfoImpl) inputContentInfo.impl).requestPermission();
            } catch (Exception e) {
                Log.w(
                        "InputConnectionCompat",
                        "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            // The content info is attached under the androidx extra key so that whoever receives
            // the payload can read it.
            Parcelable contentInfo = (Parcelable) ((ContentInfoImpl) inputContentInfo.impl).getInfo();
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo);
        }
        ContentInfoImpl info = (ContentInfoImpl) inputContentInfo.impl;
        // The clip carries the content description and URI as a single item.
        ClipData clip = new ClipData(
                info.getDescription(), new ClipData.Item(info.getContentUri()));
        ContentBuilder builder;
        if (Build.VERSION.SDK_INT >= 31) {
            // API 31+ builds through ContentInfoWrapper, while older versions fill the
            // ContentBuilderImpl fields directly, both with the same clip and source value.
            builder = new ContentInfoWrapper(clip, 2);
        } else {
            builder = new ContentBuilderImpl();
            ((ContentBuilderImpl) builder).clip = clip;
            ((ContentBuilderImpl) builder).source = 2;
        }
        builder.setLinkUri(info.getLinkUri());
        builder.setExtras(opts);
        ContentPayload payload = builder.build();
        // Reports true only when performReceiveContent returns null.
        return ViewHelper.performReceiveContent((ContentEditText) activity, payload) == null;
    }

    /**
     * Every branch clears activity.authenticating, even on failure. Only success changes the
     * stored lock state or the overlay.
     */
    public void applyLockResult(boolean success) {
        switch (this.mode) {
            case 1: // enable
                {
                    MainActivity activity = (MainActivity) this.activity;
                    activity.authenticating = false;
                    if (success) {
                        SecurityHelper.setLockState(activity, true);
                        Toast.makeText(activity, R.string.unlock_disable, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            case 2: // unlock
                {
                    MainActivity activity = (MainActivity) this.activity;
                    activity.authenticating = false;
                    // Unlock removes the overlay from its parent and drops the reference, so a
                    // repeated success with a null overlay does nothing.
                    if (success && activity.lockOverlay != null) {
                        ((ViewGroup) activity.lockOverlay.getParent()).removeView(activity.lockOverlay);
                        activity.lockOverlay = null;
                    }
                    return;
                }
            default: // disable
                {
                    MainActivity activity = (MainActivity) this.activity;
                    activity.authenticating = false;
                    if (success) {
                        SecurityHelper.setLockState(activity, false);
                        Toast.makeText(activity, R.string.unlock_enable, Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }

}
