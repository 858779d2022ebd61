package dk.oblarel.ntapp.mvp.views.listeners;

import android.view.View;

/**
 * Callback for short and long presses on list item views. It passes the item's position in the
 * list.
 */
public interface ClickListener {

    /**
     * Handles clicks (short press) on views
     *
     * @param view     The clicked view
     * @param position The position in the list at which this happened
     */
    void onClick(View view, int position);

    /**
     * Handles long key presses on views
     *
     * @param view     The long pressed view
     * @param position The position in the list at which this happened
     */
    void onLongClick(View view, int position);

}
