/*
 * Lists zone counts from MIN_ZONES to MAX_ZONES as a single-choice list and checks the count the
 * shared Trip already holds. On a tap it returns the chosen count to the hosting activity and
 * finishes it.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.models.Trip;

/**
 * Zone tab of DestinationActivity: a zone ticket instead of a destination. The choice goes back to
 * the hosting activity with result code 3001 under "RETURN_ZONES".
 */
public class DestinationZonesFragment extends Fragment {

    private static final int MIN_ZONES = 2;
    private static final int MAX_ZONES = 8;

    public static DestinationZonesFragment newInstance() {
        return new DestinationZonesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_destination_zones, container, false);

        // One label per count: 8 - 2 + 1 gives 7 rows, for 2 to 8 zones, so row i stands for
        // MIN_ZONES + i.
        String[] labels = new String[MAX_ZONES - MIN_ZONES + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (MIN_ZONES + i) + " " + getString(R.string.main_purchase_to_zones);
        }

        ListView list = v.findViewById(R.id.listZones);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        int zones = Trip.getInstance().getZones();
        // A stored count outside 2 to 8 leaves no row checked instead of pointing at an index
        // outside the list.
        if (zones >= MIN_ZONES && zones <= MAX_ZONES) {
            list.setItemChecked(zones - MIN_ZONES, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent output = new Intent();
                // Reverses the row mapping, so tapping row 3 returns 2 + 3 = 5 zones.
                output.putExtra("RETURN_ZONES", MIN_ZONES + position);
                // The result is set on the activity, because the activity is what returns to the
                // caller when it finishes.
                getActivity().setResult(Constants.RequestCodes.RESULT_DESTINATION, output);
                getActivity().finish();
            }
        });
        return v;
    }
}
