package result;

/** Hears an activity's result, an ActivityOutcome. */
public interface ResultCallback {
    void onResult(Object result);
}
