/*
 * A Gson model for the attributes nested under a history ticket: start and destination search
 * text, zones, coordinates or ids, validity times, a sub ticket type and an Aztec code, all kept
 * exactly as received. It performs no parsing or validation. Every field is a reference type, so
 * each one is null when its key is missing from the JSON.
 */
package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TicketHistoryTicketAttribute {
    @Expose
    @SerializedName("fromSearchString")
    private String fromSearchString;

    /**
     * Zones arrive as strings here, while ValidTicket declares its startZone as an Integer, so
     * moving a value between the two needs a conversion.
     */
    @Expose
    @SerializedName("startZone")
    private String startZone;

    @Expose
    @SerializedName("destinationSearchString")
    private String destinationSearchString;

    @Expose
    @SerializedName("destinationZone")
    private String destinationZone;

    /**
     * An Integer rather than an int, so an absent count stays null instead of becoming 0.
     */
    @Expose
    @SerializedName("numberOfZones")
    private Integer numberOfZones;

    /**
     * Date and time values in this class are raw strings; no date parsing is done here.
     */
    @Expose
    @SerializedName("ticketStartDateTime")
    private String ticketStartDateTime;

    @Expose
    @SerializedName("validFrom")
    private String validFrom;

    /**
     * The JSON key is validTo, not the validUntil used by TicketHistoryElement and ValidTicket.
     * Renaming it to match those would stop this field from being filled.
     */
    @Expose
    @SerializedName("validTo")
    private String validTo;

    @Expose
    @SerializedName("plusCode")
    private String plusCode;

    /**
     * Kept as a single unparsed string; nothing here splits it or checks which form it holds.
     */
    @Expose
    @SerializedName("startCoordsOrId")
    private String startCoordsOrId;

    @Expose
    @SerializedName("destinationCoordsOrId")
    private String destinationCoordsOrId;

    @Expose
    @SerializedName("subTicketType")
    private String subTicketType;

    /**
     * Nullable, so a missing id is distinguishable from 0. It is set independently of the
     * subTicketType text, and nothing here keeps the two consistent.
     */
    @Expose
    @SerializedName("subTicketTypeId")
    private Integer subTicketTypeId;

    /**
     * Stored exactly as the JSON delivers it; this class neither decodes it nor renders a code
     * image from it.
     */
    @Expose
    @SerializedName("aztecCode")
    private String aztecCode;

    public String getFromSearchString() {
        return fromSearchString;
    }

    public void setFromSearchString(String fromSearchString) {
        this.fromSearchString = fromSearchString;
    }

    public String getStartZone() {
        return startZone;
    }

    public void setStartZone(String startZone) {
        this.startZone = startZone;
    }

    public String getDestinationSearchString() {
        return destinationSearchString;
    }

    public void setDestinationSearchString(String destinationSearchString) {
        this.destinationSearchString = destinationSearchString;
    }

    public String getDestinationZone() {
        return destinationZone;
    }

    public void setDestinationZone(String destinationZone) {
        this.destinationZone = destinationZone;
    }

    public Integer getNumberOfZones() {
        return numberOfZones;
    }

    public void setNumberOfZones(Integer numberOfZones) {
        this.numberOfZones = numberOfZones;
    }

    public String getTicketStartDateTime() {
        return ticketStartDateTime;
    }

    public void setTicketStartDateTime(String ticketStartDateTime) {
        this.ticketStartDateTime = ticketStartDateTime;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public String getPlusCode() {
        return plusCode;
    }

    public void setPlusCode(String plusCode) {
        this.plusCode = plusCode;
    }

    public String getStartCoordsOrId() {
        return startCoordsOrId;
    }

    public void setStartCoordsOrId(String startCoordsOrId) {
        this.startCoordsOrId = startCoordsOrId;
    }

    public String getDestinationCoordsOrId() {
        return destinationCoordsOrId;
    }

    public void setDestinationCoordsOrId(String destinationCoordsOrId) {
        this.destinationCoordsOrId = destinationCoordsOrId;
    }

    public String getSubTicketType() {
        return subTicketType;
    }

    public void setSubTicketType(String subTicketType) {
        this.subTicketType = subTicketType;
    }

    public Integer getSubTicketTypeId() {
        return subTicketTypeId;
    }

    public void setSubTicketTypeId(Integer subTicketTypeId) {
        this.subTicketTypeId = subTicketTypeId;
    }

    public String getAztecCode() {
        return aztecCode;
    }

    public void setAztecCode(String aztecCode) {
        this.aztecCode = aztecCode;
    }
}
