/*
 * Forwards the biometric outcome to ActivityCallbacks.applyLockResult, with success passed as true
 * and an error as false.
 */
package app.wallet.web;

import auth.AuthResultCallback;

public final class LockAuthCallback extends AuthResultCallback {

    public final ActivityCallbacks callbacks;

    public LockAuthCallback(ActivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onAuthenticationSucceeded() {
        callbacks.applyLockResult(true);
    }

    @Override
    public final void onAuthenticationError() {
        callbacks.applyLockResult(false);
    }
}
