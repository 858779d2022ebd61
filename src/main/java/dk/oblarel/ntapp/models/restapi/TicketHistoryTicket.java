/*
 * A plain Gson model for one ticket line in an order's history: type id and name, quantity, total
 * price, an optional extra ticket, nested attributes and two free-text fields, each exposed
 * through a getter and setter.
 */
package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TicketHistoryTicket {

    @Expose
    @SerializedName("ticketTypeId")
    private Integer ticketTypeId;

    @Expose
    @SerializedName("ticketTypeName")
    private String ticketTypeName;

    /**
     * A primitive int, so a missing or null quantity in the JSON leaves 0 instead of null.
     */
    @Expose
    @SerializedName("quantity")
    private int quantity;

    /**
     * Mapped from a nested JSON object to EventExtraTicket; it stays null when the response has no
     * extraTicket key.
     */
    @Expose
    @SerializedName("extraTicket")
    private EventExtraTicket extraTicket;

    /**
     * Also primitive, so an absent totalPrice reads as 0.0 and cannot be distinguished from a real
     * price of zero.
     */
    @Expose
    @SerializedName("totalPrice")
    private double totalPrice;

    /**
     * Deserialized from a nested JSON object into TicketHistoryTicketAttribute. It is null when
     * the key is absent or null, so its getters must not be called through this field without a
     * check.
     */
    @Expose
    @SerializedName("attributes")
    private TicketHistoryTicketAttribute attributes;

    @Expose
    @SerializedName("additionalText")
    private String additionalText;

    @Expose
    @SerializedName("obsText")
    private String obsText;


    public Integer getTicketTypeId() {
        return ticketTypeId;
    }

    public void setTicketTypeId(Integer ticketTypeId) {
        this.ticketTypeId = ticketTypeId;
    }

    public String getTicketTypeName() {
        return ticketTypeName;
    }

    public void setTicketTypeName(String ticketTypeName) {
        this.ticketTypeName = ticketTypeName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public EventExtraTicket getExtraTicket() {
        return extraTicket;
    }

    public void setExtraTicket(EventExtraTicket extraTicket) {
        this.extraTicket = extraTicket;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public TicketHistoryTicketAttribute getAttributes() {
        return attributes;
    }

    public void setAttributes(TicketHistoryTicketAttribute attributes) {
        this.attributes = attributes;
    }

    public String getAdditionalText() {
        return additionalText;
    }

    public void setAdditionalText(String additionalText) {
        this.additionalText = additionalText;
    }

    public String getObsText() {
        return obsText;
    }

    public void setObsText(String obsText) {
        this.obsText = obsText;
    }
}
