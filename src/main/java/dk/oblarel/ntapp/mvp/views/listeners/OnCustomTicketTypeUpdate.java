package dk.oblarel.ntapp.mvp.views.listeners;

/**
 * Both values are boxed Integer, so implementers should be ready for null in either argument.
 */
public interface OnCustomTicketTypeUpdate {
    /**
     * Function is notified when entering a number into <code>EditText</code>
     * Instead of using specifically a <code>TextChangeListener</code>,
     * this listener does a check before updating to only update
     * when the value has in fact been changed. oldValue will represent
     * the old value<br>
     * newValue will represent the newValue<br>
     *
     * @param oldValue The previous value
     * @param newValue The new value
     */
    void onValueUpdated(Integer oldValue, Integer newValue);
}
