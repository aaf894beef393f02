package com.wikixchange.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import app.wallet.web.ActivityCallbacks;
import app.wallet.web.ActivityHandle;
import app.wallet.web.ConfirmDialogListener;
import app.wallet.web.DialogActionListener;
import app.wallet.web.NavClickListener;
import app.wallet.web.SecurityHelper;
import app.wallet.web.WalletWebViewClient;
import com.getcapacitor.BridgeActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import compat.WindowInsetsWrapper;
import result.ActivityOutcome;

import java.util.regex.Pattern;

public class MainActivity extends BridgeActivity {
    /** A run of 4 to 8 digits that is not part of a longer run; the code is group 1. */
    public static final Pattern CODE_PATTERN = Pattern.compile("(?<![0-9])([0-9]{4,8})(?![0-9])");

    /** Whether the keyboard was open at the last insets change. */
    public boolean keyboardOpen;
    /** The top of the system bars and cutout. */
    public int topInset;
    /** The top bar over an external page, or null. */
    public View topBar;
    /** A lock prompt is under way. */
    public boolean authenticating;
    /** Covers the app until it is unlocked, or null. */
    public View lockOverlay;

    private final ActivityCallbacks callbacks = new ActivityCallbacks(this, 0);
    private final ActivityResultLauncher<Intent> smsConsent = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> callbacks.onResult(new ActivityOutcome(result.getResultCode(), result.getData())));
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent consent = intent.getParcelableExtra(SmsRetriever.EXTRA_CONSENT_INTENT);
            if (consent != null) smsConsent.launch(consent);
        }
    };

    /** The bridge starts only on a device that passes the check. */
    @Override
    protected void load() {
        if (!SecurityHelper.isDeviceCompromised(this)) {
            super.load();
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.unsafe_device).setCancelable(false)
                .setPositiveButton(R.string.close, (dialog, which) -> finishAndRemoveTask()).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (bridge == null) return;
        WebView webView = bridge.getWebView();
        bridge.setWebViewClient(new WalletWebViewClient(bridge, new ActivityHandle(this)));
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(webView,
                (v, insets) -> callbacks.onApplyWindowInsets(v, new WindowInsetsWrapper(insets)).impl.insets);
        ContextCompat.registerReceiver(this, smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
        webView.loadUrl("https://my.appsite.example/");

        SharedPreferences lock = getSharedPreferences("app_lock", MODE_PRIVATE);
        if (lock.getBoolean("enabled", false)) {
            LinearLayout overlay = new LinearLayout(this);
            overlay.setOrientation(LinearLayout.VERTICAL);
            overlay.setGravity(Gravity.CENTER);
            overlay.setBackgroundColor(0xFF102A43);
            overlay.setClickable(true);
            TextView text = new TextView(this);
            text.setText(R.string.app_locked);
            text.setTextColor(Color.WHITE);
            overlay.addView(text);
            overlay.addView(button(R.string.unlock, new NavClickListener(this, 0)));
            overlay.addView(button(R.string.exit, new NavClickListener(this, 1)));
            addContentView(overlay, new LinearLayout.LayoutParams(-1, -1));
            lockOverlay = overlay;
            requireAuthentication();
        } else if (!lock.getBoolean("asked", false)) {
            new AlertDialog.Builder(this).setMessage(R.string.lock_question)
                    .setPositiveButton(android.R.string.yes, new DialogActionListener(this, 0))
                    .setNegativeButton(android.R.string.no, new DialogActionListener(this, 1)).show();
        }
    }

    public Button button(int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /** Android's entry for the app's settings turns the lock on or off. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_APPLICATION_PREFERENCES.equals(intent.getAction())) {
            boolean enabled = getSharedPreferences("app_lock", MODE_PRIVATE).getBoolean("enabled", false);
            new AlertDialog.Builder(this).setMessage(enabled ? R.string.lock_off_question : R.string.lock_on_question)
                    .setPositiveButton(android.R.string.yes, new ConfirmDialogListener(this, !enabled))
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }

    @Override
    public void onDestroy() {
        if (bridge != null) unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    /** Prompts to turn the lock on, or off when it is on. */
    public void authenticateUser() {
        authenticating = true;
        boolean enabled = getSharedPreferences("app_lock", MODE_PRIVATE).getBoolean("enabled", false);
        SecurityHelper.showBiometricPrompt(this, getString(R.string.enable_app_lock), new ActivityCallbacks(this, enabled ? 4 : 1));
    }

    /** Prompts to unlock, unless a prompt is under way. */
    public void requireAuthentication() {
        if (authenticating) return;
        authenticating = true;
        SecurityHelper.showBiometricPrompt(this, getString(R.string.unlock), new ActivityCallbacks(this, 2));
    }

    /** Reload the page, or go back to the wallet's deposit page. */
    public void showPageDialog(WebView webView) {
        new AlertDialog.Builder(this).setTitle(webView.getUrl())
                .setPositiveButton(R.string.reload, (dialog, which) -> webView.reload())
                .setNeutralButton(R.string.deposit, new DialogActionListener(webView, 2))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
