/*
 * Lists favourite LocationNT places in two row layouts: HOME, WORK and EDU entries use the default
 * layout, and every other type uses the custom one. getItemViewType picks the layout for each
 * position, onCreateViewHolder inflates the matching holder, and onBindViewHolder casts back to
 * that holder by view type to fill it. Taps on the row, on the default row's edit icon and on the
 * custom row's edit and remove buttons all go to one ClickListener with the adapter position, and
 * the receiver tells them apart by the clicked view. The custom row's edit icon instead opens or
 * closes an inline settings panel on its own.
 */
package dk.oblarel.ntapp.mvp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.mvp.views.listeners.ClickListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class FavouritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, and view types and bindings are read from it on every call, so the caller
     * must notify the adapter after changing it.
     */
    private List<LocationNT> locationList;
    private Context mContext;
    private final ClickListener clickListener;

    /**
     * View type codes that getItemViewType returns and that both onCreateViewHolder and
     * onBindViewHolder switch on.
     */
    private static final int TYPE_DEFAULT = 1;
    private static final int TYPE_CUSTOM = 2;

    public FavouritesAdapter(List<LocationNT> location, Context context, ClickListener clickListener){
        this.locationList = location;
        this.mContext = context;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType){
            case TYPE_DEFAULT:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_favourite, parent, false);
                return new ViewHolderDefault(itemView);
            case TYPE_CUSTOM:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_favourite_custom, parent, false);
                return new ViewHolderCustom(itemView);
            default:
                // getItemViewType returns only the two types above, so this fallback is not
                // reached; it would build a custom row.
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_favourite_custom, parent, false);
                return new ViewHolderCustom(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        //Certain types are default
        if (locationList.get(position).getType() != LocationNT.Type.HOME && locationList.get(position).getType() != LocationNT.Type.WORK && locationList.get(position).getType() != LocationNT.Type.EDU) {
            return TYPE_CUSTOM;
        }
        return TYPE_DEFAULT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final LocationNT location = locationList.get(position);

        // The holder's view type was set when onCreateViewHolder built it, so each branch casts to
        // the class created for that type.
        if(holder.getItemViewType() == TYPE_DEFAULT) {
            final ViewHolderDefault vhDefault = (ViewHolderDefault) holder;
            vhDefault.mName.setText(location.getName());
            vhDefault.mAddress.setText(location.getAddress());

            // This replaces the edit handler set in the ViewHolderDefault constructor with one
            // that does the same thing: it calls the listener with the position at tap time.
            vhDefault.mEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vhDefault.listenerRef.get().onClick(view, vhDefault.getAdapterPosition());
                }
            });

            //Type
            switch (location.getType()) {
                // The full icon is shown only when the address is non-null and differs from the
                // localized unknown-address string; otherwise the _30 variant is used. For
                // example, a HOME favourite whose address is still unknown gets ic_type_home_30.
                case HOME:
                    //PlaceHolder
                    if(location.getAddress() != null && !location.getAddress().equals(mContext.getString(R.string.address_location_unknown))) {
                        vhDefault.mImage.setImageResource(R.drawable.ic_type_home);
                    } else {
                        vhDefault.mImage.setImageResource(R.drawable.ic_type_home_30);
                    }
                    break;
                case EDU:
                    //PlaceHolder
                    if(location.getAddress() != null && !location.getAddress().equals(mContext.getString(R.string.address_location_unknown))) {
                        vhDefault.mImage.setImageResource(R.drawable.ic_type_education);
                    } else {
                        vhDefault.mImage.setImageResource(R.drawable.ic_type_education_30);
                    }
                    break;
                case WORK:
                    //PlaceHolder
                    if(location.getAddress() != null && !location.getAddress().equals(mContext.getString(R.string.address_location_unknown))) {
                        vhDefault.mImage.setImageResource(R.drawable.ic_type_work);
                    } else {
                        vhDefault.mImage.setImageResource(R.drawable.ic_type_work_30);
                    }
                    break;
                // Not reached for rows of this layout, since TYPE_DEFAULT admits only HOME, WORK
                // and EDU.
                default:
                    vhDefault.mImage.setImageResource(R.drawable.ic_type_favourite);
            }
        }  else if(holder.getItemViewType() == TYPE_CUSTOM) {
            final ViewHolderCustom vhCustom = (ViewHolderCustom) holder;
            vhCustom.mNameCustom.setText(location.getName());
            vhCustom.mAddressCustom.setText(location.getAddress());
            // A recycled row starts closed, whatever the row it showed before had open.
            vhCustom.mSettingLayoutCustom.setVisibility(View.GONE);
            // The background is reset together with the panel so that the row's colour matches the
            // closed state.
            vhCustom.mItemLayoutCustom.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackground));

            // The edit icon does not call the ClickListener. It flips the settings panel and the
            // highlight colour together, and the panel's visibility is the only record of which
            // state the row is in.
            vhCustom.mEditCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(vhCustom.mSettingLayoutCustom.getVisibility() == View.GONE) {
                        vhCustom.mSettingLayoutCustom.setVisibility(View.VISIBLE);
                        vhCustom.mItemLayoutCustom.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackgroundFavourite));
                    } else {
                        vhCustom.mSettingLayoutCustom.setVisibility(View.GONE);
                        vhCustom.mItemLayoutCustom.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackground));
                    }
                }
            });

            //Type
            switch (location.getType()) {
                case HOME:
                    vhCustom.mImageCustom.setImageResource(R.drawable.ic_type_home);
                    break;
                case EDU:
                    vhCustom.mImageCustom.setImageResource(R.drawable.ic_type_education);
                    break;
                case WORK:
                    vhCustom.mImageCustom.setImageResource(R.drawable.ic_type_work);
                    break;
                default:
                    vhCustom.mImageCustom.setImageResource(R.drawable.ic_type_favourite);
            }
        }
    }

    @Override
    public int getItemCount() {
        return locationList.size();
    }

    /**
     * Holder for the default layout. The whole row and the edit icon report taps with
     * getAdapterPosition() read at tap time.
     */
    private class ViewHolderDefault extends RecyclerView.ViewHolder {
        private TextView mName, mAddress;
        private ImageView mImage;
        private ImageView mEdit;
        private ConstraintLayout mItemLayout;
        /**
         * Captures the adapter's listener when the holder is built, and it is shared by every
         * holder.
         */
        private WeakReference<ClickListener> listenerRef;

        private ViewHolderDefault(View view) {
            super(view);
            mName = view.findViewById(R.id.itemName);
            mAddress = view.findViewById(R.id.itemAddress);
            mImage = view.findViewById(R.id.itemImage);
            mEdit = view.findViewById(R.id.itemEdit);
            mItemLayout = view.findViewById(R.id.itemLayoutRow);
            listenerRef = new WeakReference<>(clickListener);

            mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerRef.get().onClick(v, getAdapterPosition());
                }
            });

            mEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerRef.get().onClick(v, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Holder for the custom layout, which has a collapsible settings panel. The row and the
     * panel's edit and remove buttons report taps, while the edit icon's handler is set in
     * onBindViewHolder.
     */
    private class ViewHolderCustom extends RecyclerView.ViewHolder {
        private TextView mNameCustom, mAddressCustom;
        private ImageView mImageCustom;
        private ImageView mEditCustom;
        private ConstraintLayout mSettingLayoutCustom;
        private ConstraintLayout mItemLayoutCustom;
        private Button mSettingEditCustom;
        private Button mSettingRemoveCustom;
        private WeakReference<ClickListener> listenerRef;

        private ViewHolderCustom(View view) {
            super(view);
            mNameCustom = view.findViewById(R.id.itemNameCustom);
            mAddressCustom = view.findViewById(R.id.itemAddressCustom);
            mImageCustom = view.findViewById(R.id.itemImageCustom);
            mEditCustom = view.findViewById(R.id.itemEditCustom);
            mSettingLayoutCustom = view.findViewById(R.id.itemSettingsLayoutCustom);
            // Both layouts use the same itemLayoutRow id for the row container.
            mItemLayoutCustom = view.findViewById(R.id.itemLayoutRow);
            mSettingEditCustom = view.findViewById(R.id.itemSettingEditCustom);
            mSettingRemoveCustom = view.findViewById(R.id.itemSettingRemoveCustom);
            listenerRef = new WeakReference<>(clickListener);

            mItemLayoutCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerRef.get().onClick(v, getAdapterPosition());
                }
            });

            mSettingEditCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerRef.get().onClick(v, getAdapterPosition());
                }
            });

            // Remove reports through the same listener as edit and the row, so the receiver must
            // tell them apart by the view passed in.
            mSettingRemoveCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerRef.get().onClick(v, getAdapterPosition());
                }
            });
        }
    }
}
