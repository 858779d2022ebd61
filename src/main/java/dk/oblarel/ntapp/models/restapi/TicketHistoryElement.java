/*
 * Holds one ticket entry from a ticket history response. Gson fills the annotated fields from JSON
 * by their serialized names, and the class implements Parcelable so an entry can be written to a
 * Parcel and rebuilt from it. A Parcel carries no field names, so writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order and with the same markers. CREATOR
 * is the entry point Android uses to rebuild instances. Each nullable Integer field and the
 * message list are preceded by a one-byte presence flag, while String and double fields are
 * written directly.
 */
package dk.oblarel.ntapp.models.restapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TicketHistoryElement implements Parcelable {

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
     * This is a primitive double, so a missing or null itemTotal in the JSON leaves 0.0 rather
     * than null, and it needs no presence flag in the Parcel.
     */
    @Expose
    @SerializedName("itemTotal")
    private double itemTotal;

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

    @Expose
    @SerializedName("quantity")
    private Integer quantity;

    /**
     * The four coordinate fields are also primitive doubles, so absent coordinates read as 0.0 and
     * cannot be told apart from a real zero value.
     */
    @Expose
    @SerializedName("fromCoordX")
    private double fromCoordX;

    @Expose
    @SerializedName("fromCoordY")
    private double fromCoordY;

    @Expose
    @SerializedName("destinationCoordX")
    private double destinationCoordX;

    @Expose
    @SerializedName("destinationCoordY")
    private double destinationCoordY;

    @Expose
    @SerializedName("numberOfZones")
    private Integer numberOfZones;

    /**
     * The elements are declared as Object, so Gson builds each one from the shape of its JSON:
     * maps for objects, lists for arrays, strings, booleans and doubles for numbers. The field
     * stays null when the key is absent.
     */
    @Expose
    @SerializedName("messages")
    private List<Object> messages = null;

    /**
     * Required by the Parcelable contract: Android looks up this static field by name to recreate
     * single entries and typed arrays of them.
     */
    public static final Parcelable.Creator<TicketHistoryElement> CREATOR = new Parcelable.Creator<TicketHistoryElement>() {
        @Override
        public TicketHistoryElement createFromParcel(Parcel in) {
            return new TicketHistoryElement(in);
        }

        @Override
        public TicketHistoryElement[] newArray(int size) {
            return new TicketHistoryElement[size];
        }
    };

    /**
     * Reads the values back in the exact order writeToParcel wrote them. Adding, removing or
     * reordering a field in one method without the other shifts every later read and corrupts the
     * entry.
     */
    protected TicketHistoryElement(Parcel in) {
        // A flag byte of 0 means the Integer was null and no int follows; any other value means
        // the next int is the id. For example, the bytes 1 then 42 give id 42.
        id = in.readByte() == 0 ? null : in.readInt();
        orderId = in.readByte() == 0 ? null : in.readInt();
        // readString returns null where writeString wrote null, so the String fields need no
        // separate flag.
        orderItemGuid = in.readString();
        name = in.readString();
        ticketTime = in.readString();
        itemTotal = in.readDouble();
        itemTotalFormatted = in.readString();
        createdDateTime = in.readString();
        validFrom = in.readString();
        validUntil = in.readString();
        ticketTypeId = in.readByte() == 0 ? null : in.readInt();
        ticketTypeName = in.readString();
        quantity = in.readByte() == 0 ? null : in.readInt();
        fromCoordX = in.readDouble();
        fromCoordY = in.readDouble();
        destinationCoordX = in.readDouble();
        destinationCoordY = in.readDouble();
        numberOfZones = in.readByte() == 0 ? null : in.readInt();
        // Only the exact value 0x01 restores a list, which readList fills into a fresh ArrayList.
        // Any other flag leaves messages null, mirroring the 0 or 1 that writeToParcel writes.
        if (in.readByte() == 0x01) {
            messages = new ArrayList<>();
            in.readList(messages, Object.class.getClassLoader());
        } else {
            messages = null;
        }
    }

    /**
     * Leaves every Integer, String and list field null and every double 0.0 until Gson or the
     * setters fill them.
     */
    public TicketHistoryElement() {
    }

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

    public double getItemTotal() {
        return itemTotal;
    }

    public void setItemTotal(double itemTotal) {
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

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public double getFromCoordX() {
        return fromCoordX;
    }

    public void setFromCoordX(double fromCoordX) {
        this.fromCoordX = fromCoordX;
    }

    public double getFromCoordY() {
        return fromCoordY;
    }

    public void setFromCoordY(double fromCoordY) {
        this.fromCoordY = fromCoordY;
    }

    public double getDestinationCoordX() {
        return destinationCoordX;
    }

    public void setDestinationCoordX(double destinationCoordX) {
        this.destinationCoordX = destinationCoordX;
    }

    public double getDestinationCoordY() {
        return destinationCoordY;
    }

    public void setDestinationCoordY(double destinationCoordY) {
        this.destinationCoordY = destinationCoordY;
    }

    public Integer getNumberOfZones() {
        return numberOfZones;
    }

    public void setNumberOfZones(Integer numberOfZones) {
        this.numberOfZones = numberOfZones;
    }

    public List<Object> getMessages() {
        return messages;
    }

    public void setMessages(List<Object> messages) {
        this.messages = messages;
    }

    /**
     * Writes each field in a fixed order that the Parcel constructor reads back. Integers and the
     * list get a 0 or 1 presence byte first, because writeInt takes a primitive and unboxing a
     * null Integer throws NullPointerException.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        if (orderId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(orderId);
        }
        dest.writeString(orderItemGuid);
        dest.writeString(name);
        dest.writeString(ticketTime);
        dest.writeDouble(itemTotal);
        dest.writeString(itemTotalFormatted);
        dest.writeString(createdDateTime);
        dest.writeString(validFrom);
        dest.writeString(validUntil);
        if (ticketTypeId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(ticketTypeId);
        }
        dest.writeString(ticketTypeName);
        if (quantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(quantity);
        }
        dest.writeDouble(fromCoordX);
        dest.writeDouble(fromCoordY);
        dest.writeDouble(destinationCoordX);
        dest.writeDouble(destinationCoordY);
        if (numberOfZones == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(numberOfZones);
        }
        if (messages == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // writeList writes the size and then each element through Parcel's generic value
            // writer. Every element must therefore be a type Parcel can write, such as the maps,
            // lists, strings and numbers that Gson produces for Object.
            dest.writeList(messages);
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
