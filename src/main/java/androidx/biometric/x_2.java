package androidx.biometric;

import android.hardware.biometrics.BiometricPrompt;

import androidx.lifecycle.ViewModel;

import auth.AuthResultCallback;

import java.util.concurrent.Executor;

/** The prompt's state, kept in the activity's view models so that the prompt fragment finds it. */
public final class x_2 extends ViewModel {
    /** Where outcomes are reported. */
    public Executor d;
    /** Who hears them. */
    public AuthResultCallback e;
    public t_2 f;
    public BiometricPrompt.CryptoObject g;
    /** Negative text where the fragment offers the screen lock itself. */
    public String k;
    /** Awaiting a result. */
    public boolean n;
    /** A prompt has just gone, so the next one waits. */
    public boolean p;
}
