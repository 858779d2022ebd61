/*
 * A request body with a client GUID, a product id and a language code for Gson to serialize.
 */
package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.oblarel.ntapp.utils.LanguageHelper;

public class TicketRequestEvent {

    @Expose
    @SerializedName("clientGuid")
    private String clientGuid;

    @Expose
    @SerializedName("productId")
    private Integer productId;

    @Expose
    @SerializedName("language")
    private String language;

    /**
     * Leaves language null, and with Gson's default settings a null field is left out of the JSON.
     * The two-argument constructor instead fills language from LanguageHelper.
     */
    public TicketRequestEvent() {
    }

    public TicketRequestEvent(String clientGuid, Integer productId) {
        this.clientGuid = clientGuid;
        this.productId = productId;
        this.language = LanguageHelper.getPreferredLanguage();
    }

    public String getClientGuid() {
        return clientGuid;
    }

    public void setClientGuid(String clientGuid) {
        this.clientGuid = clientGuid;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

}
