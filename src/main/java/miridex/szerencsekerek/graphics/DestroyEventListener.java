package miridex.szerencsekerek.graphics;

/**
 * Implemented by objects that must release something when their activity is destroyed.
 */
public interface DestroyEventListener {
    /**
     * Runs when the activity is destroyed; free here whatever would outlive it.
     */
    void onActivityDestroy();
}
