package support;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.biometric.BiometricContext;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/** Over an activity, its view models; over a BiometricContext, what the device's biometrics can do. */
public final class CompatProvider {
    private final Object owner;

    public CompatProvider(Object owner) {
        this.owner = owner;
    }

    public <T extends ViewModel> T get(Class<T> cls) {
        return new ViewModelProvider((ViewModelStoreOwner) owner).get(cls);
    }

    /** Answers like BiometricManager.canAuthenticate: 0 when the authenticators can be used. */
    public int canAuthenticate(int authenticators) {
        Context context = ((BiometricContext) owner).context;
        if (Build.VERSION.SDK_INT >= 29) {
            BiometricManager manager = context.getSystemService(BiometricManager.class);
            return Build.VERSION.SDK_INT >= 30 ? manager.canAuthenticate(authenticators) : manager.canAuthenticate();
        }
        FingerprintManager fingerprints = context.getSystemService(FingerprintManager.class);
        return fingerprints != null && fingerprints.hasEnrolledFingerprints() ? 0 : 11;
    }
}
