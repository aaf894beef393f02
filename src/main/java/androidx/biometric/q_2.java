package androidx.biometric;

import android.content.Context;

/** The context whose biometric services CompatProvider asks; mode 0 is the only mode. */
public final class q_2 {
    public final Context context;

    public q_2(Context context, int mode) {
        this.context = context;
    }
}
