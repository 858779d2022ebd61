/*
 * Shows the list of special events and opens the purchase screen for an event when it is tapped.
 * The presenter is created and asked for events in onCreateView. returnEvents refills both this
 * fragment's list, which the adapter was built with, and the list held by SpecialHandlerActivity,
 * then redraws.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.models.Event;
import dk.oblarel.ntapp.mvp.contracts.EventsContract;
import dk.oblarel.ntapp.mvp.presenter.EventsPresenter;
import dk.oblarel.ntapp.mvp.views.PurchaseSpecialActivity;
import dk.oblarel.ntapp.mvp.views.SpecialHandlerActivity;
import dk.oblarel.ntapp.mvp.views.adapters.EventsAdapter;
import dk.oblarel.ntapp.mvp.views.listeners.ClickListener;

import java.util.ArrayList;
import java.util.List;

public class SpecialEventsFragment extends Fragment implements EventsContract.View {

    private EventsContract.Presenter mPresenter;
    private EventsAdapter mAdapter;
    /**
     * Same list object handed to EventsAdapter; it is refilled in place rather than replaced, so
     * the adapter sees the new items after notifyDataSetChanged.
     */
    private List<Event> mEventList = new ArrayList<>();
    private RecyclerView mRecyclerView;


    public static SpecialEventsFragment newInstance() {
        return new SpecialEventsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_special_events, container, false);

        // Interface functions (connect to presenter)
        mPresenter = new EventsPresenter(getContext(), this);

        // Set up RecyclerView
        mRecyclerView = root.findViewById(R.id.recyclerAddress);
        mAdapter = new EventsAdapter(mEventList, getContext(), new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The event's id travels under the extra key named TICKET_TYPE_ADDITIONAL_TICKET,
                // and the activity, not this fragment, starts it, so the REQUEST_SPECIAL result
                // reaches the activity.
                Intent intent = new Intent(getActivity(), PurchaseSpecialActivity.class);
                intent.putExtra("TICKET_TYPE_ADDITIONAL_TICKET",
                        mEventList.get(position).getId());
                getActivity().startActivityForResult(intent, Constants.RequestCodes.REQUEST_SPECIAL);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        mPresenter.getEvents();

        return root;
    }

    @Override
    public void returnEvents(List<Event> eventList) {
        // The result may arrive after the fragment has left its activity; then, or when the list
        // is null, nothing changes and the current items stay.
        if (this.isAdded() && eventList != null) {
            this.mEventList.clear();
            this.mEventList.addAll(eventList);
            // keep the activity's event list in sync
            ((SpecialHandlerActivity) getActivity()).mEventList.clear();
            ((SpecialHandlerActivity) getActivity()).mEventList.addAll(eventList);
            mAdapter.notifyDataSetChanged();
        }
    }
}
