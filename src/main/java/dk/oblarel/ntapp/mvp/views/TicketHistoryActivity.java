/*
 * Shows the user's ticket history as a list that loads three months at a time. onCreate requests
 * the most recent three-month window through the presenter. returnTickets appends each non-empty
 * result and refreshes the adapter. When the adapter reports the bottom of the list, both ends of
 * the window move back three months and the next window is requested, until an empty result sets a
 * flag that stops further loading. Tapping a row opens TicketHistoryTicketActivity with that
 * ticket.
 */
package dk.oblarel.ntapp.mvp.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.models.restapi.TicketRequest;
import dk.oblarel.ntapp.mvp.contracts.TicketHistoryContract;
import dk.oblarel.ntapp.mvp.presenter.TicketHistoryPresenter;
import dk.oblarel.ntapp.mvp.views.adapters.TicketHistoryAdapter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;
import dk.oblarel.ntapp.mvp.views.listeners.ClickListener;
import dk.oblarel.ntapp.mvp.views.listeners.OnBottomReachedListener;
import dk.oblarel.ntapp.mvp.views.listeners.RecyclerTouchListener;
import dk.oblarel.ntapp.utils.ToolbarHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TicketHistoryActivity extends BaseActivity implements TicketHistoryContract.View {

    private TicketHistoryContract.Presenter mPresenter;
    private SharedPreferencesHandler mSharedPrefs;

    private TextView mToolbarTitle;
    private RecyclerView mRecyclerView;
    private TicketHistoryAdapter mAdapter;

    private List<Ticket> mTicketList = new ArrayList<>();
    /**
     * Set by the first empty result and never cleared. A window with no tickets therefore ends
     * paging for this screen; if the very first window is empty, nothing more is ever loaded.
     */
    private boolean mNoMoreTickets = false;
    private SimpleDateFormat mSDF;
    private Calendar mToCal;
    private Calendar mFromCal;
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_history);

        mContext = this;
        mPresenter = new TicketHistoryPresenter(this, this);
        mSharedPrefs = new SharedPreferencesHandler(this);

        mToCal = Calendar.getInstance();
        mFromCal = Calendar.getInstance();

        // Dates are sent as yyyy-MM-dd. The MONTH arithmetic below relies on Calendar rolling over
        // into earlier years: month index 1 minus 3 gives -2, which becomes index 10 of the
        // previous year.
        mSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.forLanguageTag("da-DK"));
        /* First request covers the last three months up to and including today */
        mFromCal.set(Calendar.MONTH, mFromCal.get(Calendar.MONTH) - 3);
        // The end date is moved to tomorrow only while the first request is built, so today's
        // tickets fall inside the window. It is set back to today right after.
        mToCal.set(Calendar.DATE, mToCal.get(Calendar.DATE) + 1);
        TicketRequest ticketRequest = new TicketRequest(mSharedPrefs.getClientGuid(),
                mSDF.format(mFromCal.getTime()),
                mSDF.format(mToCal.getTime()));
        mToCal.set(Calendar.DATE, mToCal.get(Calendar.DATE) - 1);
        mPresenter.loadTickets(ticketRequest);

        mToolbarTitle = findViewById(R.id.toolbarTitle);
        ToolbarHelper.bindToolbarWithUpButton(this);

        /* Bindings */
        mRecyclerView = findViewById(R.id.recyclerFavourites);
        mAdapter = new TicketHistoryAdapter(mTicketList, this);
        mAdapter.setOnBottomReachedListener(new OnBottomReachedListener() {
            @Override
            public void onBottomReached(int position) {
                /* Load the previous three months until an empty result comes back */
                if (!mNoMoreTickets) {
                    // Both ends move back three months, so the new window ends on the day the
                    // previous one began. After the first window, from three months ago to
                    // tomorrow, the next one covers six months ago to three months ago.
                    mToCal.set(Calendar.MONTH, mToCal.get(Calendar.MONTH) - 3);
                    mFromCal.set(Calendar.MONTH, mFromCal.get(Calendar.MONTH) - 3);
                    TicketRequest ticketRequest = new TicketRequest(mSharedPrefs.getClientGuid(),
                            mSDF.format(mFromCal.getTime()),
                            mSDF.format(mToCal.getTime()));
                    mPresenter.loadTickets(ticketRequest);
                }
            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.addOnItemTouchListener(recyclerTouchListener);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private RecyclerTouchListener recyclerTouchListener = new RecyclerTouchListener(mContext, mRecyclerView, new ClickListener() {
        @Override
        public void onClick(View view, int position) {
            Intent intent = new Intent(mContext, TicketHistoryTicketActivity.class);
            intent.putExtra("TICKET_HISTORY_TARGET", mTicketList.get(position));
            startActivity(intent);
        }

        @Override
        public void onLongClick(View view, int position) {

        }
    });

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public void returnTickets(List<Ticket> ticketList) {
        // Batches are appended in the order their requests were made, starting with the newest
        // window.
        if (ticketList.size() != 0) {
            mTicketList.addAll(ticketList);
            mAdapter.notifyDataSetChanged();
        } else {
            mNoMoreTickets = true;
        }
    }
}
