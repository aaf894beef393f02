/*
 * Dialog click handler whose mode picks the action: 0 runs authenticateUser, 1 stores the app lock
 * as disabled and shows a long toast, and any other value loads the deposit page. The target must
 * be a MainActivity for modes 0 and 1 and a WebView otherwise, since each branch casts it.
 */
package app.wallet.web;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.wikixchange.app.MainActivity;
import com.wikixchange.app.R;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final KeyEvent.Callback target;
    public final int mode;

    public DialogActionListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        KeyEvent.Callback context = target;
        switch (this.mode) {
            case 0:
                ((MainActivity) context).authenticateUser();
                return;
            case 1: // Disable
                MainActivity activity = (MainActivity) context;
                SecurityHelper.setLockState(activity, false);
                Toast.makeText(activity, R.string.unlocked, Toast.LENGTH_LONG).show();
                return;
            default:
                ((WebView) context).loadUrl("https://my.appsite.example/wallet/deposit");
        }
    }
}
