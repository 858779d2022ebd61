package dk.oblarel.ntapp.mvp.views.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * The Class DrawerItemClickListener handles clicking a menu item in
 * the navigation drawer. <br>
 */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Called when a menu item is clicked.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row position is used, and the id is ignored.
        selectItem(position, view);
    }

    /**
     * Shows a test toast for the selected menu item
     * in the navigation drawer.
     */
    private void selectItem(int position, View view) {
        // Only positions 0 and 1 react. Every other position does nothing. The clicked row view
        // supplies the context for the toast.
        if (position == 0) {
            Toast toast = Toast.makeText(view.getContext(), "Test 1", Toast.LENGTH_SHORT);
            toast.show();
        } else if (position == 1) {
            Toast toast = Toast.makeText(view.getContext(), "Test 2", Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
