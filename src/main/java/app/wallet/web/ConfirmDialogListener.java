/*
 * Dialog click handler: when enabling, it marks the activity as authenticating and shows a
 * biometric prompt whose mode-1 callbacks store the lock as enabled on success; otherwise it hands
 * over to the activity's authenticateUser.
 */
package app.wallet.web;

import android.content.DialogInterface;

import com.wikixchange.app.MainActivity;
import com.wikixchange.app.R;

/**
 * Enabling the lock first requires biometric success; mode 1 in the callbacks means enable on
 * success.
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final boolean enable;

    public ConfirmDialogListener(MainActivity activity, boolean enable) {
        this.activity = activity;
        this.enable = enable;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        if (enable) {
            activity.authenticating = true;
            String title = activity.getString(R.string.enable_app_lock);
            SecurityHelper.showBiometricPrompt(activity, title, new ActivityCallbacks(activity, 1));
        } else {
            activity.authenticateUser();
        }
    }
}
