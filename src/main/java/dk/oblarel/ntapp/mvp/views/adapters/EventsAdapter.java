/*
 * Shows Event items as cards from list_item_event_list, each card with a title, a short
 * description and a background image loaded by Picasso. The click handler is set once per holder
 * when the holder is created. It calls getAdapterPosition() at tap time, so it reports the row's
 * current position even after the holder has been rebound to other items.
 */
package dk.oblarel.ntapp.mvp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.Event;
import dk.oblarel.ntapp.mvp.views.listeners.ClickListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventsViewHolder> {

    private List<Event> mEventList;
    private Context mContext;
    private final ClickListener mClickListener;

    public EventsAdapter(List<Event> eventList, Context context, ClickListener clickListener){
        mEventList = eventList;
        mContext = context;
        mClickListener = clickListener;
    }

    public class EventsViewHolder extends RecyclerView.ViewHolder {
        private TextView mName, mDescription;
        private ImageView mBackgroundImage;
        /**
         * Wraps mClickListener as it is when the holder is built, so every holder points at the
         * same listener.
         */
        private WeakReference<ClickListener> listenerRef;
        private ViewGroup mContainer;

        public EventsViewHolder(View view) {
            super(view);
            mName = view.findViewById(R.id.itemName);
            mDescription = view.findViewById(R.id.itemDescription);
            mBackgroundImage = view.findViewById(R.id.list_item_event_list_background_imageview);
            mContainer = view.findViewById(R.id.list_item_event_list_container);
            listenerRef = new WeakReference<>(mClickListener);

            // The container is looked up by id, and the click wiring is skipped if the inflated
            // layout has no such view.
            if (mContainer != null) {
                mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listenerRef.get().onClick(v, getAdapterPosition());
                    }
                });
            }

        }
    }

    @Override
    public EventsAdapter.EventsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_event_list, parent, false);
        return new EventsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EventsViewHolder holder, int position) {
        final Event event = mEventList.get(position);
        holder.mName.setText(event.getTitle());
        holder.mDescription.setText(event.getShortdescription());
        // fit() scales the image to the ImageView's measured size and centerCrop() fills the view,
        // cropping what overflows. into() starts the load, and on a recycled view Picasso replaces
        // the request the view had before.
        Picasso.get()
                .load(event.getImage())
                .fit()
                .centerCrop()
                .into(holder.mBackgroundImage);
    }

    @Override
    public int getItemCount() {
        return mEventList.size();
    }
}
