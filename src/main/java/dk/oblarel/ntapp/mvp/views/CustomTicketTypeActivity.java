/*
 * Lets the user set a quantity for each custom ticket type passed in as EVENT_CUSTOM_TICKET_TYPES,
 * shown in a two-column grid. The adapter reports each change back through
 * OnCustomTicketTypeUpdate. That callback stores the new quantity on the list item and recomputes
 * the traveller total shown on screen. Accept returns the same edited list as RETURN_TICKET_TYPE,
 * but only when the total is non-zero; otherwise it shows a snackbar and stays open.
 */
package dk.oblarel.ntapp.mvp.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.models.CustomTicketType;
import dk.oblarel.ntapp.mvp.views.adapters.CustomTicketTypeAdapter;
import dk.oblarel.ntapp.mvp.views.listeners.OnCustomTicketTypeUpdate;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;
import dk.oblarel.ntapp.utils.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomTicketTypeActivity extends AppCompatActivity {
    //bindings
    private TextView mAcceptButton;
    private TextView mTotalTravelers;
    private RecyclerView mRecycler;
    private CustomTicketTypeAdapter mAdapter;

    //variables
    private List<CustomTicketType> mCustomTicketList;
    /**
     * Last computed sum of all quantities, which the accept button uses to decide whether a result
     * may be returned.
     */
    private Integer mTotal = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_ticket_type);
        ToolbarHelper.bindToolbarWithUpButton(this);

        // The caller must supply this extra, because updateTotalTravelers and the adapter callback
        // use the list directly.
        mCustomTicketList = getIntent().getParcelableArrayListExtra("EVENT_CUSTOM_TICKET_TYPES");

        // initialiseUI has to come first because it looks up mRecycler and mTotalTravelers, which
        // initRecycler and updateTotalTravelers then use.
        initialiseUI();
        initRecycler();
        updateTotalTravelers();

    }


    private void initRecycler() {
        mAdapter = new CustomTicketTypeAdapter(mCustomTicketList,
                this,
                new OnCustomTicketTypeUpdate() {
                    @Override
                    public void onValueUpdated(Integer updatedValue, Integer position) {
                        // The adapter position indexes mCustomTicketList directly, so the
                        // adapter's rows must stay in the same order as this list.
                        mCustomTicketList.get(position).setQuantity(updatedValue);
                        updateTotalTravelers();
                    }
                });
        mRecycler.setAdapter(mAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecycler.setLayoutManager(gridLayoutManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mAdapter.notifyDataSetChanged();
    }

    private void initialiseUI() {
        mAcceptButton = findViewById(R.id.buttonAcceptMultiple);
        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A zero total blocks the result, so the caller never receives a selection with no
                // travellers.
                if (mTotal != 0) {
                    Intent intent = new Intent();

                    // The cast holds because getParcelableArrayListExtra returns an ArrayList; the
                    // list carries the quantities edited in place.
                    intent.putParcelableArrayListExtra("RETURN_TICKET_TYPE", (ArrayList<CustomTicketType>) mCustomTicketList);

                    setResult(Constants.RequestCodes.RESULT_TICKET_TYPE, intent);
                    finish();
                } else {
                    NTSnackbarHelper.show(CustomTicketTypeActivity.this,
                            getString(R.string.ticket_type_none_selected),
                            getWindow().getDecorView().findViewById(android.R.id.content), false);
                }
            }
        });

        mTotalTravelers = findViewById(R.id.textTotalTravelers);
        mRecycler = findViewById(R.id.recyclerTicketType);
    }

    private void updateTotalTravelers() {
        // Sums every quantity; for example, quantities 2, 0 and 1 give a total of 3, which is
        // shown on screen and stored in mTotal.
        Integer total = 0;

        for (CustomTicketType type : mCustomTicketList) {
            total += type.getQuantity();
        }

        mTotal = total;
        mTotalTravelers.setText(total.toString());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up button acts like back, so the activity finishes without a result and the caller
        // receives Android's default cancelled result.
        onBackPressed();
        return true;
    }

}
