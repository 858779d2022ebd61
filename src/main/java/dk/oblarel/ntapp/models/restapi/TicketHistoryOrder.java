/*
 * A request body carrying a client GUID, an order id and a language code, which Gson serializes
 * under the keys given by @SerializedName.
 */
package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.oblarel.ntapp.utils.LanguageHelper;

public class TicketHistoryOrder {

    @Expose
    @SerializedName("clientGuid")
    private String clientGuid;
    @Expose
    @SerializedName("orderId")
    private Integer orderId;

    /**
     * Set from LanguageHelper each time an instance is created and has no accessor, so it is
     * serialized with the value it had at construction.
     */
    @Expose
    @SerializedName("language")
    private String language = LanguageHelper.getPreferredLanguage();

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
