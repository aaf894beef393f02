package com.wikixchange.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.view.ContentInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.wallet.web.ActivityCallbacks;
import app.wallet.web.SecurityHelper;
import app.wallet.web.WalletWebViewClient;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import result.ActivityOutcome;
import widget.ContentEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    static final String SMS = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void webViewProvider() {
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.google.android.webview";
        provider.versionName = "130.0";
        ShadowWebView.setCurrentWebViewPackage(provider);
        SmsRetriever.awaitedSender = null;
    }

    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The user's finger on the prompt, once one that follows another has shown after 600 ms. */
    static void finger(boolean ok) {
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        if (ok) {
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else {
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        }
        idle();
    }

    static WebResourceRequest request(String url, boolean gesture) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** The launcher's start; run alone, it is the README's way to start the app. */
    @Test
    public void start() {
        MainActivity app = start(LAUNCH);
        WebView webView = app.getBridge().getWebView();
        System.out.println("web view: " + webView.getUrl() + "\ndialog: " + message()
                + "\nlock overlay: " + (app.lockOverlay != null));
        assertTrue(shadowOf(webView).getWebViewClient() instanceof WalletWebViewClient);
        assertEquals("https://my.appsite.example/", webView.getUrl());
    }

    @Test
    public void lockTurnedOnThenUnlocksBehindOverlay() {
        MainActivity app = start(LAUNCH);
        assertEquals(app.getString(R.string.lock_question), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.authenticating);
        assertEquals(app.getString(R.string.enable_app_lock), ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        finger(true);
        assertFalse(app.authenticating);
        assertTrue(context.getSharedPreferences("app_lock", 0).getBoolean("enabled", false));
        assertEquals(app.getString(R.string.unlock_disable), ShadowToast.getTextOfLatestToast());

        MainActivity again = start(LAUNCH);
        View overlay = again.lockOverlay;
        assertNotNull(overlay.getParent());
        assertEquals(again.getString(R.string.unlock), ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        finger(true);
        assertNull(again.lockOverlay);
        assertNull(overlay.getParent());
    }

    @Test
    public void failedUnlockKeepsOverlayUntilUnlockIsTriedAgain() {
        SecurityHelper.setLockState(context, true);
        MainActivity app = start(LAUNCH);
        ViewGroup overlay = (ViewGroup) app.lockOverlay;
        finger(false);
        assertFalse(app.authenticating);
        assertSame(overlay, app.lockOverlay);
        assertNotNull(overlay.getParent());
        overlay.getChildAt(1).performClick(); // Unlock
        assertTrue(app.authenticating);
        finger(true);
        assertNull(app.lockOverlay);
    }

    @Test
    public void settingsEntryTurnsLockOffAndOnBehindThePrompt() {
        SecurityHelper.setLockState(context, true);
        var controller = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup();
        finger(true);
        controller.newIntent(new Intent(Intent.ACTION_APPLICATION_PREFERENCES));
        MainActivity app = controller.get();
        assertEquals(app.getString(R.string.lock_off_question), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(context.getSharedPreferences("app_lock", 0).getBoolean("enabled", true));
        finger(true);
        assertFalse(context.getSharedPreferences("app_lock", 0).getBoolean("enabled", true));
        assertEquals(app.getString(R.string.unlock_enable), ShadowToast.getTextOfLatestToast());

        controller.newIntent(new Intent(Intent.ACTION_APPLICATION_PREFERENCES));
        assertEquals(app.getString(R.string.lock_on_question), message());
        press(DialogInterface.BUTTON_POSITIVE);
        finger(true);
        assertTrue(context.getSharedPreferences("app_lock", 0).getBoolean("enabled", false));
    }

    @Test
    public void paymentPageShowsBarAndReturningClearsHistory() {
        MainActivity app = start(LAUNCH);
        WebView webView = app.getBridge().getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String pay = "https://ipg.zarinpal.com/pg/StartPay/1";
        assertFalse(client.shouldOverrideUrlLoading(webView, request(pay, true)));
        client.onPageStarted(webView, pay, null);
        idle();
        ViewGroup bar = (ViewGroup) app.topBar;
        assertEquals("ipg.zarinpal.com", ((TextView) bar.getChildAt(0)).getText().toString());
        bar.getChildAt(1).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("https://my.appsite.example/wallet/deposit", webView.getUrl());
        client.onPageStarted(webView, webView.getUrl(), null);
        client.onPageFinished(webView, webView.getUrl());
        idle();
        assertNull(app.topBar);
        assertNull(bar.getParent());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
    }

    @Test
    public void connectionErrorLoadsOfflinePageThatLeadsBack() {
        WebView webView = start(LAUNCH).getBridge().getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String offline = "https://localhost/offline.html";
        String history = "https://my.appsite.example/wallet/history";
        client.onReceivedError(webView, request(history, false), error(-2));
        assertEquals(offline, webView.getUrl());
        client.onPageFinished(webView, offline);
        assertEquals("window.__wxBack=" + JSONObject.quote(history) + ";", shadowOf(webView).getLastEvaluatedJavascript());

        client.onPageStarted(webView, "https://zarinpal.com/pg", null);
        client.onReceivedError(webView, request("https://zarinpal.com/pg", false), error(-6));
        client.onPageFinished(webView, offline);
        assertEquals("window.__wxBack=" + JSONObject.quote("https://my.appsite.example/wallet/deposit") + ";",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "net::ERR"; }
        };
    }

    @Test
    public void insetsKeepPageClearAndHideBarsWhileTyping() {
        MainActivity app = start(LAUNCH);
        WebView webView = app.getBridge().getWebView();
        webView.dispatchApplyWindowInsets(insets(0));
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        assertEquals(60, margins.topMargin);
        assertEquals(40, margins.bottomMargin);
        webView.dispatchApplyWindowInsets(insets(700));
        assertEquals(700, margins.bottomMargin);
        shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith("})(true);"));
    }

    static WindowInsets insets(int keyboard) {
        return new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 60, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 40))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, keyboard)).build();
    }

    @Test
    public void smsCodeIsTypedIntoTheCodeField() {
        MainActivity app = start(LAUNCH);
        WebView webView = app.getBridge().getWebView();
        webView.dispatchApplyWindowInsets(insets(700));
        shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals("", SmsRetriever.awaitedSender);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT");
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        idle();
        Intent asked = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(consent.getAction(), asked.getAction());
        shadowOf(app).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(SMS, "کد تایید شما: ۴۸۲۹۱۷"));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith("('482917');"));
    }

    @Test
    public void smsCodeRules() {
        MainActivity app = start(LAUNCH);
        assertEquals("123456", typed(app, Activity.RESULT_OK, "Ref 9999, code #123456"));
        assertNull(typed(app, Activity.RESULT_OK, "Card 1234567890123"));
        assertNull(typed(app, Activity.RESULT_CANCELED, "code 4321"));
        app.getBridge().getWebView().loadUrl("https://zarinpal.com/");
        assertNull(typed(app, Activity.RESULT_OK, "code 4321"));
    }

    static String typed(MainActivity app, int resultCode, String sms) {
        WebView webView = app.getBridge().getWebView();
        webView.evaluateJavascript("", null);
        new ActivityCallbacks(app, 0).onResult(new ActivityOutcome(resultCode, new Intent().putExtra(SMS, sms)));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        return js.isEmpty() ? null : js.substring(js.lastIndexOf("('") + 2, js.lastIndexOf("')"));
    }

    @Test
    public void keyboardContentReachesTheView() {
        ContentEditText text = new ContentEditText(context);
        List<ContentInfo> received = new ArrayList<>();
        text.setOnReceiveContentListener(new String[] {"image/*"}, (view, content) -> {
            received.add(content);
            return content.getLinkUri() == null ? content : null;
        });
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = text.onCreateInputConnection(editorInfo);
        assertArrayEquals(new String[] {"image/*"}, editorInfo.contentMimeTypes);
        Uri image = Uri.parse("content://keyboard/sticker.png");
        ClipDescription png = new ClipDescription("sticker", new String[] {"image/png"});
        InputContentInfo content = new InputContentInfo(image, png, Uri.parse("https://keyboard.example/s"));
        assertTrue(connection.commitContent(content, 0, null));
        assertTrue(connection.commitContent(content, 1, null));
        assertFalse(connection.commitContent(new InputContentInfo(image, png), 0, null));
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, received.get(0).getSource());
        assertEquals(image, received.get(0).getClip().getItemAt(0).getUri());
        assertNull(received.get(0).getExtras());
        assertSame(content, received.get(1).getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
    }

    @Test
    public void rootedDeviceOffersOnlyClosing() {
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        shadowOf(context.getPackageManager()).installPackage(magisk);
        MainActivity app = start(LAUNCH);
        assertNull(app.getBridge());
        assertEquals(app.getString(R.string.unsafe_device), message());
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
    }
}
