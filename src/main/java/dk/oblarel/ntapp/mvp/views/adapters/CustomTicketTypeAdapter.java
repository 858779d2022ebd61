/*
 * Lists CustomTicketType entries, with each row showing the entry's name and a PlusMinusSelector
 * preset to its quantity. When the user changes a selector, the new amount and the row's position
 * go to the OnCustomTicketTypeUpdate passed to the constructor. The adapter never writes the
 * amount back into the list itself, so keeping the quantities in step is up to that listener.
 */
package dk.oblarel.ntapp.mvp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.CustomTicketType;
import dk.oblarel.ntapp.mvp.views.listeners.OnCustomTicketTypeUpdate;
import dk.oblarel.ntapp.views.IPlusMinusSelectorOnChangeListener;
import dk.oblarel.ntapp.views.PlusMinusSelector;

import java.lang.ref.WeakReference;
import java.util.List;

public class CustomTicketTypeAdapter extends RecyclerView.Adapter<CustomTicketTypeAdapter.TicketViewHolder> {

    private List<CustomTicketType> mCustomTicketTypes;
    private Context mContext;
    /**
     * Receives (amount, position) from the selector in every row.
     */
    private OnCustomTicketTypeUpdate mUpdateListener;

    public CustomTicketTypeAdapter(List<CustomTicketType> customTicketTypes, Context context, OnCustomTicketTypeUpdate updateListener) {
        mContext = context;
        mCustomTicketTypes = customTicketTypes;
        mUpdateListener = updateListener;
    }

    @NonNull
    @Override
    public TicketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customtickettype, parent, false);
        return new TicketViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull TicketViewHolder holder, int position) {
        CustomTicketType customTicketType = mCustomTicketTypes.get(position);
        holder.ticketType.setText(customTicketType.getName());
        // The counter shows the model's quantity each time the row is bound, so a recycled row
        // shows the current item's quantity.
        holder.plusMinusSelector.setCounter(customTicketType.getQuantity());

        // Each bind attaches a new change listener that captures this bind's position, so the
        // report names the item this row now shows.
        holder.plusMinusSelector.setOnChangeListener(new IPlusMinusSelectorOnChangeListener() {
            @Override
            public void onChange(int amount) {
                // The listener is reached through the holder's weak reference, not through the
                // adapter field.
                holder.listenerRef.get().onValueUpdated(amount, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCustomTicketTypes.size();
    }


    public class TicketViewHolder extends RecyclerView.ViewHolder {
        private TextView ticketType;
        private PlusMinusSelector plusMinusSelector;
        /**
         * Wraps the adapter's update listener as it is when the holder is built, so every holder
         * refers to the same listener.
         */
        private WeakReference<OnCustomTicketTypeUpdate> listenerRef;
        private ConstraintLayout layout;

        public TicketViewHolder(View view) {
            super(view);
            ticketType = view.findViewById(R.id.cttTicketType);
            plusMinusSelector = view.findViewById(R.id.cttPlusMinusSelector);
            layout = view.findViewById(R.id.cttLayout);
            listenerRef = new WeakReference<>(mUpdateListener);
        }
    }
}
