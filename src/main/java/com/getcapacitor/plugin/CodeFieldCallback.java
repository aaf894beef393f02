package com.getcapacitor.plugin;

import android.webkit.ValueCallback;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.wikixchange.app.MainActivity;

/**
 * Hears the result of a page script. Mode 1, KeyboardHideTask's script: "true" means that a
 * one-time-code field has the focus, so Play services is asked for the next SMS with the user's
 * consent.
 */
public final class CodeFieldCallback implements ValueCallback<String> {
    public final int mode;
    public final MainActivity activity;

    public CodeFieldCallback(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String value) {
        if (mode == 1 && "true".equals(value)) {
            SmsRetriever.getClient(activity).startSmsUserConsent(null);
        }
    }
}
