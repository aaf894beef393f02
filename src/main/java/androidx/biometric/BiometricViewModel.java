package androidx.biometric;

import android.hardware.biometrics.BiometricPrompt;

import androidx.lifecycle.ViewModel;

import auth.AuthResultCallback;

import java.util.concurrent.Executor;

/** The prompt's state, kept in the activity's view models so that the prompt fragment finds it. */
public final class BiometricViewModel extends ViewModel {
    /** Where outcomes are reported. */
    public Executor executor;
    /** Who hears them. */
    public AuthResultCallback callback;
    public PromptInfo promptInfo;
    public BiometricPrompt.CryptoObject cryptoObject;
    /** Negative text where the fragment offers the screen lock itself. */
    public String screenLockButtonText;
    /** The screen lock is being asked for. */
    public boolean confirmingScreenLock;
    /** A prompt has just gone, so the next one waits. */
    public boolean promptJustEnded;
}
