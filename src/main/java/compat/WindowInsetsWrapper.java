package compat;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import graphics.InsetValues;

/** Window insets as InsetsListener sees them, backed by androidx's WindowInsetsCompat. */
public final class WindowInsetsWrapper {
    /** Insets that stop here and reach no child. */
    public static final WindowInsetsWrapper CONSUMED = new WindowInsetsWrapper(WindowInsetsCompat.CONSUMED);

    public final Impl impl;

    public WindowInsetsWrapper(WindowInsetsCompat insets) {
        impl = new Impl(insets);
    }

    public static final class Impl {
        public final WindowInsetsCompat insets;

        Impl(WindowInsetsCompat insets) {
            this.insets = insets;
        }

        /** The insets of a WindowInsetsCompat.Type mask. */
        public InsetValues getInsets(int typeMask) {
            Insets i = insets.getInsets(typeMask);
            return new InsetValues(i.left, i.top, i.right, i.bottom);
        }
    }
}
