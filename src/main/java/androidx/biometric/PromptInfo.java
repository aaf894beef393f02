package androidx.biometric;

/** What the prompt shows: its title, the authenticators that it allows, its negative button's text. */
public final class PromptInfo {
    public final CharSequence title;
    public final int allowed;
    public final CharSequence negativeText;

    public PromptInfo(CharSequence title, int allowed, CharSequence negativeText) {
        this.title = title;
        this.allowed = allowed;
        this.negativeText = negativeText;
    }
}
