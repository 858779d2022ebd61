package dk.oblarel.ntapp.mvp.views.listeners;

/**
 * Both values are boxed Integer, so implementers should be ready for null in either argument.
 */
public interface OnCustomTicketTypeUpdate {
    /**
     * Function is notified when entering a number into <code>EditText</code>
     * Instead of using specifically a <code>TextChangeListener</code>,
     * this listener does a check before updating to only update
     * when the value has in fact been changed. value will represent
     * the new value<br>
     * position will represent the position of the changed item<br>
     *
     * @param value    The new value
     * @param position The position in the list of the changed item
     */
    void onValueUpdated(Integer value, Integer position);
}
