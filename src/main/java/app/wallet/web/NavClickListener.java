/*
 * Click handler: mode 0 asks the activity to require authentication, and any other mode finishes
 * the activity and removes its task.
 */
package app.wallet.web;

import android.view.View;

import com.wikixchange.app.MainActivity;

public final class NavClickListener implements View.OnClickListener {

    public final int mode;
    public final MainActivity activity;

    public NavClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                activity.requireAuthentication();
                break;
            default: // close app
                activity.finishAndRemoveTask();
        }
    }
}
