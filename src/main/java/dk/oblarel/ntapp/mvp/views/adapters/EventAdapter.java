/*
 * Shows a list of Event items as rows from list_item_event_purchase, each row with the event's
 * title and description. A tap on a row's container goes to the ClickListener along with that
 * row's position. The listener may be null, and taps are then ignored.
 */
package dk.oblarel.ntapp.mvp.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.Event;
import dk.oblarel.ntapp.mvp.views.listeners.ClickListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

    public class EventViewHolder extends RecyclerView.ViewHolder {
        private WeakReference<ClickListener> listenerRef;
        private TextView mName, mDescription;
        private ViewGroup mContainer;

        private EventViewHolder(View view) {
            super(view);
            mName = view.findViewById(R.id.list_item_event_purchase_name_textview);
            mDescription = view.findViewById(R.id.list_item_event_purchase_description_textview);
            mContainer = view.findViewById(R.id.list_item_event_purchase_container);
        }
    }

    /**
     * Held as a strong reference and may be null, which is checked on every click.
     */
    private final ClickListener clickListener;

    private List<Event> eventList;

    /**
     * The list is kept by reference, so changes the caller makes to it show up on the next bind.
     */
    public EventAdapter(List<Event> eventList, ClickListener clickListener) {
        this.eventList = eventList;
        this.clickListener = clickListener;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                        inflate(
                        R.layout.list_item_event_purchase,
                        parent,
                        false);

        return new EventViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, final int position) {
        final Event event = eventList.get(position);
        holder.mName.setText(event.getTitle());
        holder.mDescription.setText(event.getDescription());
        // The click handler is set again on every bind so that it reports the position given to
        // this bind. A holder reused for another row gets a new handler for its new position.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }
}
