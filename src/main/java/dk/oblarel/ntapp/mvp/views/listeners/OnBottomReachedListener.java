package dk.oblarel.ntapp.mvp.views.listeners;

/**
 * Interface definition for a callback to be invoked in order to handle when
 * backend data has reached the last value in for example scroll view. Be aware,
 * this means we are not looking for the regular view bottom.
 */
public interface OnBottomReachedListener {
    /**
     * Called when the scroll position reaches the bottom. Be aware, this means
     * we are not looking for the regular view bottom.
     */
    void onBottomReached(int position);

}
