package androidx.biometric;

import android.content.Context;

/** The context whose biometric services CompatProvider asks; mode 0 is the only mode. */
public final class BiometricContext {
    public final Context context;

    public BiometricContext(Context context, int mode) {
        this.context = context;
    }
}
