package auth;

/** Hears how a lock prompt ended. */
public abstract class AuthResultCallback {
    public abstract void onAuthenticationSucceeded();

    /** An error, a cancelled prompt or a refused screen lock. */
    public abstract void onAuthenticationError();
}
