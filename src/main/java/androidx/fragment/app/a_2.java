package androidx.fragment.app;

/** One transaction on a fragment manager. */
public final class a_2 {
    private final FragmentTransaction transaction;

    public a_2(FragmentManager manager) {
        transaction = manager.beginTransaction();
    }

    /** Adds a fragment under a tag. */
    public void e(int containerId, Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag);
    }

    public int d(boolean allowStateLoss, boolean reorderingAllowed) {
        transaction.setReorderingAllowed(reorderingAllowed);
        return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
    }
}
