/*
 * A request object holding a client GUID, an order item GUID and a language code. Gson serializes
 * it, and it is also Parcelable, so it can be rebuilt from a Parcel through CREATOR.
 */
package dk.oblarel.ntapp.models.restapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.oblarel.ntapp.utils.LanguageHelper;

public class TicketHistoryRequest implements Parcelable{

    @Expose
    @SerializedName("clientGuid")
    private String clientGuid;

    @Expose
    @SerializedName("orderItemGuid")
    private String orderItemGuid;

    /**
     * The only field with a default: the public constructor fills it from LanguageHelper, while
     * the Parcel constructor restores whatever was written, including null.
     */
    @Expose
    @SerializedName("language")
    private String language;

    public static final Creator<TicketHistoryRequest> CREATOR = new Creator<TicketHistoryRequest>() {
        @Override
        public TicketHistoryRequest createFromParcel(Parcel in) {
            return new TicketHistoryRequest(in);
        }

        @Override
        public TicketHistoryRequest[] newArray(int size) {
            return new TicketHistoryRequest[size];
        }
    };

    public TicketHistoryRequest() {
        language = LanguageHelper.getPreferredLanguage();
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them. readString gives back
     * null where null was written, so no presence flags are needed.
     */
    protected TicketHistoryRequest(Parcel in) {
        clientGuid = in.readString();
        orderItemGuid = in.readString();
        language = in.readString();
    }

    public String getClientGuid() {
        return clientGuid;
    }

    public void setClientGuid(String clientGuid) {
        this.clientGuid = clientGuid;
    }

    public String getOrderItemGuid() {
        return orderItemGuid;
    }

    public void setOrderItemGuid(String orderItemGuid) {
        this.orderItemGuid = orderItemGuid;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must stay clientGuid, orderItemGuid, language to match the Parcel constructor; a
     * mismatch silently swaps the values on the way back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientGuid);
        dest.writeString(orderItemGuid);
        dest.writeString(language);
    }
}
