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

import biometrics.AuthenticatorUtil;
import support.CompatProvider;

/**
 * Shows the platform's biometric prompt or asks for the screen lock, and reports the
 * outcome to its view model's callback.
 */
public class BiometricFragment extends Fragment {
    public BiometricViewModel viewModel;
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final ActivityResultLauncher<Intent> screenLock = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> done(result.getResultCode() == Activity.RESULT_OK));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new CompatProvider(requireActivity()).get(BiometricViewModel.class);
    }

    /** Before API 29 the platform's prompt has no screen lock, so this fragment offers it. */
    public boolean offersScreenLock() {
        return Build.VERSION.SDK_INT <= 28 && AuthenticatorUtil.isDeviceCredentialAllowed(viewModel.promptInfo.allowed);
    }

    public void showScreenLock() {
        KeyguardManager keyguard = requireContext().getSystemService(KeyguardManager.class);
        Intent intent = keyguard.createConfirmDeviceCredentialIntent(viewModel.promptInfo.title, null);
        if (intent == null) {
            done(false);
        } else {
            screenLock.launch(intent);
        }
    }

    public void showPrompt() {
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(requireContext()).setTitle(viewModel.promptInfo.title);
        if (Build.VERSION.SDK_INT >= 30) builder.setAllowedAuthenticators(viewModel.promptInfo.allowed);
        if (offersScreenLock()) {
            builder.setNegativeButton(viewModel.screenLockButtonText, viewModel.executor, (dialog, which) -> showScreenLock());
        } else if (!AuthenticatorUtil.isDeviceCredentialAllowed(viewModel.promptInfo.allowed)) {
            builder.setNegativeButton(viewModel.promptInfo.negativeText, viewModel.executor, (dialog, which) -> done(false));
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
        if (viewModel.cryptoObject != null) {
            builder.build().authenticate(viewModel.cryptoObject, new CancellationSignal(), viewModel.executor, callback);
        } else {
            builder.build().authenticate(new CancellationSignal(), viewModel.executor, callback);
        }
    }

    private void done(boolean success) {
        viewModel.confirmingScreenLock = false;
        viewModel.promptJustEnded = true;
        handler.postDelayed(() -> viewModel.promptJustEnded = false, 600);
        if (success) {
            viewModel.callback.onAuthenticationSucceeded();
        } else {
            viewModel.callback.onAuthenticationError();
        }
    }
}
