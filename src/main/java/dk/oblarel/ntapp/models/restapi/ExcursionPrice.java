/*
 * Gson-mapped price response holding a client guid, a total, a quantity and a list of message
 * objects. The total and quantity are plain ints, and nothing here computes or checks them.
 */
package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class ExcursionPrice {
    @Expose
    @SerializedName("clientGuid")
    private String clientGuid;
    /**
     * Primitive ints stay 0 when the JSON key is absent.
     */
    @Expose
    @SerializedName("total")
    private int total;
    @Expose
    @SerializedName("quantity")
    private int quantity;
    /**
     * Each message object becomes an untyped map of its JSON keys to values, so callers must cast
     * what they read; Gson turns plain JSON numbers in such maps into Double by default.
     */
    @Expose
    @SerializedName("messages")
    private List<HashMap> messages = null;

    public String getClientGuid() {
        return clientGuid;
    }

    public void setClientGuid(String clientGuid) {
        this.clientGuid = clientGuid;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<HashMap> getMessages() {
        return messages;
    }

    public void setMessages(List<HashMap> messages) {
        this.messages = messages;
    }

}
