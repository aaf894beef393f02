package compat;

import android.view.View;

/** Hears a view's window insets and answers what is left of them for its children. */
public interface InsetsListener {
    WindowInsetsWrapper onApplyWindowInsets(View v, WindowInsetsWrapper insets);
}
