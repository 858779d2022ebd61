package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for the client's tickets or events. Dates are yyyy-MM-dd, fromDate inclusive and
 * toDate exclusive. Gson omits null fields, so the one-argument form sends no dates.
 */
public class TicketRequest {

    @Expose
    @SerializedName("clientGuid")
    private String clientGuid;
    @Expose
    @SerializedName("fromDate")
    private String fromDate;
    @Expose
    @SerializedName("toDate")
    private String toDate;

    public TicketRequest(String clientGuid) {
        this.clientGuid = clientGuid;
    }

    public TicketRequest(String clientGuid, String fromDate, String toDate) {
        this.clientGuid = clientGuid;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }
}
