/*
 * Binds a list of LocationNT entries into RecyclerView rows inflated from list_item_address, each
 * row showing one text label and one icon. The list is held by reference, so the row count and
 * contents follow whatever the caller's list holds when the RecyclerView next asks, and the
 * adapter itself never changes it.
 */
package dk.oblarel.ntapp.mvp.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.LocationNT;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    private List<LocationNT> stopLocationList;

    public AddressAdapter(List<LocationNT> stopLocationList){
        this.stopLocationList = stopLocationList;
    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_address, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
        LocationNT location = stopLocationList.get(position);

        //Name
        if(location.getName() != null){
            holder.addressName.setText(location.getName());
        } else {
            holder.addressName.setText(location.getAddress());
        }

        //Image
        holder.addressImage.setImageResource(new LocationNT().getTypeImage(location.getType()));
    }

    @Override
    public int getItemCount() {
        return stopLocationList.size();
    }

    /**
     * Looks up the label and icon views once per inflated row, so later binds do no view lookups.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView addressName;
        private ImageView addressImage;

        public AddressViewHolder(View itemView) {
            super(itemView);
            addressName = itemView.findViewById(R.id.itemName);
            addressImage = itemView.findViewById(R.id.itemImage);
        }
    }
}
