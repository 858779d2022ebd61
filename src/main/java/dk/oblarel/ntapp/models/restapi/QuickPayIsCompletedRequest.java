/*
 * Holds a client GUID and an order id, sent as JSON under the keys clientGuid and orderId; both
 * fields stay null until their setters are called.
 */
package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuickPayIsCompletedRequest {
    @Expose
    @SerializedName("clientGuid")
    private String clientGuid;
    /**
     * A boxed Integer, so an unset order id is null rather than 0.
     */
    @Expose
    @SerializedName("orderId")
    private Integer orderId;

    public String getClientGuid() {
        return clientGuid;
    }

    public void setClientGuid(String clientGuid) {
        this.clientGuid = clientGuid;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

}
