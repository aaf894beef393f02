package app.wallet.web;

import android.app.Activity;

/** The activity that WalletWebViewClient tells of the external host that is open. */
public final class ActivityHandle {
    public final Activity activity;

    public ActivityHandle(Activity activity) {
        this.activity = activity;
    }
}
