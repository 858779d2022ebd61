/*
 * A Gson model for one valid ticket, holding order data, price, validity window, route and zone
 * details, quantity, messages and text fields, each with a plain getter and setter. Unlike
 * TicketHistoryElement, it is not Parcelable. It also uses a nullable Double for itemTotal, so an
 * absent price stays null instead of 0.0.
 */
package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ValidTicket {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("orderId")
    private Integer orderId;
    @Expose
    @SerializedName("orderItemGuid")
    private String orderItemGuid;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("ticketTime")
    private String ticketTime;
    /**
     * A boxed Double: unboxing it into a double throws NullPointerException when the JSON had no
     * itemTotal.
     */
    @Expose
    @SerializedName("itemTotal")
    private Double itemTotal;
    @Expose
    @SerializedName("itemTotalFormatted")
    private String itemTotalFormatted;
    @Expose
    @SerializedName("createdDateTime")
    private String createdDateTime;
    @Expose
    @SerializedName("validFrom")
    private String validFrom;
    @Expose
    @SerializedName("validUntil")
    private String validUntil;
    @Expose
    @SerializedName("ticketTypeId")
    private Integer ticketTypeId;
    @Expose
    @SerializedName("ticketTypeName")
    private String ticketTypeName;
    /**
     * Route endpoints are free strings here, unlike the numeric coordinate pairs in
     * TicketHistoryElement.
     */
    @Expose
    @SerializedName("from")
    private String from;
    @Expose
    @SerializedName("to")
    private String to;
    /**
     * An Integer, so an absent zone count stays null rather than 0.
     */
    @Expose
    @SerializedName("numberOfZones")
    private Integer numberOfZones;
    /**
     * An Integer here, while TicketHistoryTicketAttribute keeps startZone as a String, so copying
     * between them needs a conversion.
     */
    @Expose
    @SerializedName("startZone")
    private Integer startZone;
    @Expose
    @SerializedName("plusCode")
    private String plusCode;
    /**
     * Mapped from a nested JSON object to EventExtraTicket; it stays null when the key is absent.
     */
    @Expose
    @SerializedName("extraTicket")
    private EventExtraTicket extraTicket;

    /**
     * A primitive int, so a missing quantity reads as 0.
     */
    @Expose
    @SerializedName("quantity")
    private int quantity;

    /**
     * The elements are untyped, so Gson fills the list with maps, lists, strings, booleans or
     * doubles depending on each JSON element's shape. The explicit null equals the default and
     * also marks an absent key.
     */
    @Expose
    @SerializedName("messages")
    private List<Object> messages = null;

    /**
     * Gson matches keys case-sensitively, so only an all-lowercase additionaltext key fills this
     * field. A key spelled additionalText, as TicketHistoryTicket expects, is ignored here.
     */
    @Expose
    @SerializedName("additionaltext")
    private String additionaltext;

    @Expose
    @SerializedName("obsText")
    private String obsText;

    /**
     * Kept as the raw string from the JSON; no decoding happens in this class.
     */
    @Expose
    @SerializedName("aztecCode")
    private String aztecCode;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getOrderItemGuid() {
        return orderItemGuid;
    }

    public void setOrderItemGuid(String orderItemGuid) {
        this.orderItemGuid = orderItemGuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTicketTime() {
        return ticketTime;
    }

    public void setTicketTime(String ticketTime) {
        this.ticketTime = ticketTime;
    }

    public Double getItemTotal() {
        return itemTotal;
    }

    public void setItemTotal(Double itemTotal) {
        this.itemTotal = itemTotal;
    }

    public String getItemTotalFormatted() {
        return itemTotalFormatted;
    }

    public void setItemTotalFormatted(String itemTotalFormatted) {
        this.itemTotalFormatted = itemTotalFormatted;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(String validUntil) {
        this.validUntil = validUntil;
    }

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

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Integer getNumberOfZones() {
        return numberOfZones;
    }

    public void setNumberOfZones(Integer numberOfZones) {
        this.numberOfZones = numberOfZones;
    }

    public Integer getStartZone() {
        return startZone;
    }

    public void setStartZone(Integer startZone) {
        this.startZone = startZone;
    }

    public String getPlusCode() {
        return plusCode;
    }

    public void setPlusCode(String plusCode) {
        this.plusCode = plusCode;
    }

    public EventExtraTicket getExtraTicket() {
        return extraTicket;
    }

    public void setExtraTicket(EventExtraTicket extraTicket) {
        this.extraTicket = extraTicket;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<Object> getMessages() {
        return messages;
    }

    public void setMessages(List<Object> messages) {
        this.messages = messages;
    }

    public String getAdditionaltext() {
        return additionaltext;
    }

    public void setAdditionaltext(String additionaltext) {
        this.additionaltext = additionaltext;
    }

    public String getObsText() {
        return obsText;
    }

    public void setObsText(String obsText) {
        this.obsText = obsText;
    }

    public String getAztecCode() {
        return aztecCode;
    }

    public void setAztecCode(String aztecCode) {
        this.aztecCode = aztecCode;
    }

}
