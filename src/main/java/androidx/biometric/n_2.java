package androidx.biometric;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import biometrics.AuthenticatorUtil;
import support.CompatProvider;

/**
 * Shows the platform's biometric prompt (U) or asks for the screen lock (P), and reports the
 * outcome to its view model's callback.
 */
public class n_2 extends Fragment {
    public x_2 W;
    public final Handler V = new Handler(Looper.getMainLooper());
    private final ActivityResultLauncher<Intent> screenLock = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> done(result.getResultCode() == Activity.RESULT_OK));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        W = (x_2) new CompatProvider(requireActivity()).get(x_2.class);
    }

    public FragmentActivity g() {
        return getActivity();
    }

    public String l(int resId) {
        return getString(resId);
    }

    /** Before API 29 the platform's prompt has no screen lock, so this fragment offers it. */
    public boolean N() {
        return Build.VERSION.SDK_INT <= 28 && AuthenticatorUtil.isDeviceCredentialAllowed(W.f.allowed);
    }

    public void P() {
        KeyguardManager keyguard = requireContext().getSystemService(KeyguardManager.class);
        Intent intent = keyguard.createConfirmDeviceCredentialIntent(W.f.title, null);
        if (intent == null) {
            done(false);
        } else {
            screenLock.launch(intent);
        }
    }

    public void U() {
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(requireContext()).setTitle(W.f.title);
        if (Build.VERSION.SDK_INT >= 30) builder.setAllowedAuthenticators(W.f.allowed);
        if (N()) {
            builder.setNegativeButton(W.k, W.d, (dialog, which) -> P());
        } else if (!AuthenticatorUtil.isDeviceCredentialAllowed(W.f.allowed)) {
            builder.setNegativeButton(W.f.negativeText, W.d, (dialog, which) -> done(false));
        } else if (Build.VERSION.SDK_INT < 30) {
            builder.setDeviceCredentialAllowed(true);
        }
        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                done(true);
            }

            @Override
            public void onAuthenticationError(int code, CharSequence message) {
                done(false);
            }
        };
        if (W.g != null) {
            builder.build().authenticate(W.g, new CancellationSignal(), W.d, callback);
        } else {
            builder.build().authenticate(new CancellationSignal(), W.d, callback);
        }
    }

    private void done(boolean success) {
        W.n = false;
        W.p = true;
        V.postDelayed(() -> W.p = false, 600);
        if (success) {
            W.e.onAuthenticationSucceeded();
        } else {
            W.e.onAuthenticationError();
        }
    }
}
