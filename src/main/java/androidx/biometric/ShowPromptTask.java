package androidx.biometric;

/** Shows a prompt fragment's prompt later. */
public final class ShowPromptTask implements Runnable {
    public final BiometricFragment fragment;

    public ShowPromptTask(BiometricFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showPrompt();
    }
}
