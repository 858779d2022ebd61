/*
 * Builds the order body that is sent as JSON to the ticket REST API, and lets it pass between
 * Android components as a Parcelable. The constructor seeds the contact, count, language and
 * redirect fields with defaults. It reads the client GUID from shared preferences and a cached
 * email from storage. The two static converters start from that object and copy traveler counts,
 * addition counts and a BaseTicket (start time, origin and destination) from either a Trip or an
 * AdditionalTicket. JSON keys come from the @SerializedName annotations, so renaming a Java field
 * does not change the wire format.
 */
package dk.oblarel.ntapp.models.restapi;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.Addition;
import dk.oblarel.ntapp.models.AdditionalTicket;
import dk.oblarel.ntapp.models.ExcursionTicket;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Trip;
import dk.oblarel.ntapp.utils.LanguageHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class represents the whole order that is posted to Nettbilletten.
 */
public class OrderTicket implements Parcelable {
    /**
     * Identifier of this app installation, read from shared preferences; both converters set it
     * again after construction.
     */
    @Expose
    @SerializedName("clientGuid")
    private String clientGuid;
    /**
     * Starts as the cached email from storage, or as an empty string when the cached value is
     * null.
     */
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("firstname")
    private String firstname;
    @Expose
    @SerializedName("lastname")
    private String lastname;
    @Expose
    @SerializedName("phoneNumber")
    private String phoneNumber;
    /**
     * Each count is a boxed Integer, so it can be null and is parceled with a presence byte; the
     * constructor starts them at 0 and the converters overwrite them.
     */
    @Expose
    @SerializedName("bikeTicketQuantity")
    private Integer bikeTicketQuantity;
    @Expose
    @SerializedName("nightTicketQuantity")
    private Integer nightTicketQuantity;
    @Expose
    @SerializedName("dogTicketQuantity")
    private Integer dogTicketQuantity;
    @Expose
    @SerializedName("adultQuantity")
    private Integer adultQuantity;
    @Expose
    @SerializedName("childrenQuantity")
    private Integer childrenQuantity;
    @Expose
    @SerializedName("childrenUnder12Quantity")
    private Integer childrenUnder12Quantity;
    @Expose
    @SerializedName("seniorQuantity")
    private Integer seniorQuantity;
    @Expose
    @SerializedName("language")
    private String language;
    /**
     * Sent under the JSON key redirectUri rather than the field name; the constructor fills it
     * with a fixed app URI.
     */
    @Expose
    @SerializedName("redirectUri")
    private String mobilepayRedirectUri;

    public String getMobilepayRedirectUri() {
        return mobilepayRedirectUri;
    }

    public void setMobilepayRedirectUri(String mobilepayRedirectUri) {
        this.mobilepayRedirectUri = mobilepayRedirectUri;
    }

    /**
     * Stays null unless a converter or setBaseTicket fills it; convertTrip leaves it null when the
     * trip has no departure.
     */
    @Expose
    @SerializedName("baseTicket")
    private BaseTicket baseTicket;
    /**
     * Among the methods here, only convertAdditionalTicket fills this, and it moves the traveler
     * counts into it.
     */
    @Expose
    @SerializedName("additionalTicket")
    private OrderAdditionalTicket additionalTicket;
    /**
     * Neither converter fills this; it is set only through setExcursionTicket.
     */
    @Expose
    @SerializedName("excursionTicket")
    private ExcursionTicket excursionTicket;
/**
 * Set only through setEventTickets; in the parcel it is written right after the excursion ticket.
 */
@Expose
@SerializedName("eventTickets")
private EventPost eventTickets;

    public EventPost getEventTickets() {
        return eventTickets;
    }

    public void setEventTickets(EventPost eventTickets) {
        this.eventTickets = eventTickets;
    }


    /**
     * Creates an order with defaults: email from the cached file when present, every other string
     * empty, every count 0, and language from LanguageHelper. It reads shared preferences and file
     * storage, so it needs a usable Context.
     */
    public OrderTicket(Context context) {
        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(context);
        StorageHandler storageHandler = StorageHandler.getInstance(context);
        this.clientGuid = sharedPreferencesHandler.getClientGuid();

        String emailImported= storageHandler.readFile(String.class, "CACHE_DIRECTORY", "FILE_EMAIL");

        // A null result from storage is replaced by an empty string, so the email is never null
        // after construction.
        if(emailImported != null) {
            this.email = emailImported;
        }
        else {
            this.email = "";
        }
        this.firstname = "";
        this.lastname = "";
        this.phoneNumber = "";
        this.bikeTicketQuantity = 0;
        this.nightTicketQuantity = 0;
        this.dogTicketQuantity = 0;
        this.adultQuantity = 0;
        this.childrenQuantity = 0;
        this.childrenUnder12Quantity = 0;
        this.seniorQuantity = 0;
        this.language = LanguageHelper.getPreferredLanguage();
        this.mobilepayRedirectUri = "myapp://redirect";
    }

    /**
     * This method uses a trip object and extracts the information needed to fill out class attributes of a order to be posted to Nettbilletten
     * @param trip      The trip to convert
     * @param context   Context is used to get the shared preferences, which is where the client id is stored
     * @return          An order ready to be posted to Nettbilletten
     */
    public static OrderTicket convertTrip(Trip trip, Context context) {

        // The constructor already fills defaults; everything below overwrites only the fields the
        // trip provides.
        OrderTicket order = new OrderTicket(context);
        SharedPreferencesHandler pref = new SharedPreferencesHandler(context);

        order.setClientGuid(pref.getClientGuid());
        // Travelers and additions are optional on a trip; when either is absent, the matching
        // counts stay 0.
        if(trip.getTravelers() != null) {
            List<Traveler> travelers = trip.getTravelers().getListTravelers();

            // Each traveler type maps to one count by replacement, not by addition, so if two
            // entries share a type the later amount wins; types not listed here are ignored.
            for (Traveler traveler : travelers) {
                if (traveler.getType() == TicketType.CHILD_OLD_OVER_12) {
                    order.setChildrenQuantity(traveler.getAmount());
                } else if (traveler.getType() == TicketType.ADULT) {
                    order.setAdultQuantity(traveler.getAmount());
                } else if (traveler.getType() == TicketType.SENIOR) {
                    order.setSeniorQuantity(traveler.getAmount());
                } else if (traveler.getType() == TicketType.CHILD_YOUNG_UNDER_12) {
                    order.setChildrenUnder12Quantity(traveler.getAmount());
                }
            }
        }

        if(trip.getAdditions() != null) {
            List<Addition> additions = trip.getAdditions().getListAdditions();
            // Same mapping for additions: dog, bike and night counts, where the last entry of a
            // type wins and other types are ignored.
            for(Addition addition : additions) {

                if (addition.getType() == TicketType.DOG) {
                    order.setDogTicketQuantity(addition.getAmount());
                } else if (addition.getType() == TicketType.BIKE) {
                    order.setBikeTicketQuantity(addition.getAmount());
                } else if (addition.getType() == TicketType.NIGHT) {
                    order.setNightTicketQuantity(addition.getAmount());
                }
            }
        }

        // Without a departure no BaseTicket is built, and the order's baseTicket stays null.
        if(trip.getDeparture() != null) {
            BaseTicket baseTicket = new BaseTicket();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.forLanguageTag("da-DK"));
            TimeZone tz = TimeZone.getTimeZone("Europe/Copenhagen");
            sdf.setTimeZone(tz);
            Calendar calendar = Calendar.getInstance(tz);
            calendar.setTime(trip.getTime());
            trip.setTime(calendar.getTime());
            baseTicket.setAddedAsNow(trip.getDepartNow());
            // Produces a UTC time string. The formatter prints Copenhagen wall-clock time, so
            // subtracting the Copenhagen offset first makes it print UTC. Example: 12:00 local in
            // summer has an offset of 7,200,000 ms, so the shifted instant prints as 10:00.
            String dateStringWithoutOffset = sdf.format(trip.getTime().getTime()-tz.getOffset(trip.getTime().getTime()));
            baseTicket.setTicketStartTime(dateStringWithoutOffset);
            // The pattern has no zone field, so the Z marking the string as UTC is appended after
            // formatting.
            baseTicket.setTicketStartTime(baseTicket.getTicketStartTime() + "Z");

            // An empty or missing address is treated as the current position: no stop id, and a
            // localized label in place of the address.
            if(trip.getDeparture()!=null && trip.getDeparture().getAddress()!=null && !trip.getDeparture().getAddress().equals("")) {
                baseTicket.setOriginId(trip.getDeparture().getStopId());
                baseTicket.setOriginCoordName(trip.getDeparture().getAddress());
            }
            else {
                baseTicket.setOriginId("");
                baseTicket.setOriginCoordName(context.getString(R.string.address_location_current));
            }
            
            // Coordinates are multiplied by 1e6, cast to int (truncating toward zero) and sent as
            // strings; 12.5683371 becomes "12568337". The departure coordinates are used in both
            // branches above.
            baseTicket.setOriginCoordX(Integer.toString((int) (trip.getDeparture().getXCoord() * 1e6)));
            baseTicket.setOriginCoordY(Integer.toString((int) (trip.getDeparture().getYCoord() * 1e6)));


            // With no destination, all destination fields are empty and the trip's zone count is
            // sent instead; with a destination, the zone count is left unset.
            if (trip.getDestination() != null) {

                baseTicket.setDestinationCoordName(trip.getDestination().getAddress());
                baseTicket.setDestinationCoordX(Integer.toString((int) (trip.getDestination().getXCoord() * 1e6)));
                baseTicket.setDestinationCoordY(Integer.toString((int) (trip.getDestination().getYCoord() * 1e6)));
                baseTicket.setDestinationId(trip.getDestination().getStopId());
            } else {
                baseTicket.setDestinationCoordName("");
                baseTicket.setDestinationCoordX("");
                baseTicket.setDestinationCoordY("");
                baseTicket.setNumberOfZones(trip.getZones());
                baseTicket.setDestinationId("");
            }

            order.setBaseTicket(baseTicket);
        }

        return order;
    }


    /**
     * This method uses an additional ticket object and extracts information to fill out class attributes of an order to be posted to Nettbilletten
     * @param ticket    The additional ticket to convert
     * @param context   Context is used to get the shared preferences, which is where the client id is stored
     * @return          An order ready to be posted to Nettbilletten
     */
    public static OrderTicket convertAdditionalTicket(AdditionalTicket ticket, Context context) {

        // Unlike convertTrip, this expects the ticket's travelers, addition and date to be
        // non-null, since none of them is checked before use.
        OrderTicket order = new OrderTicket(context);


        // This formatter prints Copenhagen wall-clock time. It is used as-is for the additional
        // ticket's time, and after the offset shift for the base ticket's UTC start time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.forLanguageTag("da-DK"));
        TimeZone tz = TimeZone.getTimeZone("Europe/Copenhagen");
        sdf.setTimeZone(tz);
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTime(ticket.getDateTime());
        ticket.setDateTime(calendar.getTime());

        order.setClientGuid(new SharedPreferencesHandler(context).getClientGuid());

        List<Traveler> travelers = ticket.getTravelers().getListTravelers();


        // Same traveler mapping as convertTrip: one count per type, and a later entry of the same
        // type replaces an earlier one.
        for(Traveler traveler : travelers) {
            if (traveler.getType() == TicketType.CHILD_OLD_OVER_12) {
                order.setChildrenQuantity(traveler.getAmount());
            }
            else if (traveler.getType() == TicketType.ADULT) {
                order.setAdultQuantity(traveler.getAmount());
            }
            else if (traveler.getType() == TicketType.SENIOR) {
                order.setSeniorQuantity(traveler.getAmount());
            }
            else if (traveler.getType() == TicketType.CHILD_YOUNG_UNDER_12) {
                order.setChildrenUnder12Quantity(traveler.getAmount());
            }
        }


        // An additional ticket carries a single addition, so at most one of the dog, bike or night
        // counts changes from 0.
        Addition addition = ticket.getAddition();

        if (addition.getType() == TicketType.DOG) {
            order.setDogTicketQuantity(addition.getAmount());
        }
        else if (addition.getType() == TicketType.BIKE) {
            order.setBikeTicketQuantity(addition.getAmount());
        }
        else if (addition.getType() == TicketType.NIGHT) {
            order.setNightTicketQuantity(addition.getAmount());
        }

        // Passes the adult count on its own, and seniors plus both child counts as one sum. For 2
        // adults, 1 senior, 1 child over 12 and 1 under 12, this passes 2 and 3. The date here is
        // Copenhagen local time, without the offset shift or Z used for the base ticket.
        order.setAdditionalTicket(new OrderAdditionalTicket(false, sdf.format(ticket.getDateTime()),
                order.getAdultQuantity(), order.getSeniorQuantity() + order.getChildrenQuantity() + order.getChildrenUnder12Quantity()));

        // The travelers are carried by the additional ticket, so the order's own quantities are reset to 0
        order.setAdultQuantity(0);
        order.setSeniorQuantity(0);
        order.setChildrenQuantity(0);
        order.setChildrenUnder12Quantity(0);

        BaseTicket baseTicket = new BaseTicket();
        baseTicket.setAddedAsNow(ticket.isDepartNow());
        // Same UTC conversion as in convertTrip: shift by the Copenhagen offset, format, then
        // append Z.
        String dateStringWithoutOffset = sdf.format(ticket.getDateTime().getTime()-tz.getOffset(ticket.getDateTime().getTime()));
        baseTicket.setTicketStartTime(dateStringWithoutOffset);
        baseTicket.setTicketStartTime(baseTicket.getTicketStartTime() + "Z");
        // A missing departure gives empty origin fields, not the current-location label that
        // convertTrip uses.
        if (ticket.getDeparture() != null) {
            baseTicket.setOriginCoordName(ticket.getDeparture().getAddress());
            baseTicket.setOriginCoordX(Integer.toString((int) (ticket.getDeparture().getXCoord() * 1e6)));
            baseTicket.setOriginCoordY(Integer.toString((int) (ticket.getDeparture().getYCoord() * 1e6)));
            baseTicket.setOriginId(ticket.getDeparture().getStopId());
        } else {
            baseTicket.setOriginCoordName("");
            baseTicket.setOriginCoordX("");
            baseTicket.setOriginCoordY("");
            baseTicket.setOriginId("");
        }
        // As in convertTrip, the zone count is set only when there is no destination.
        if (ticket.getDestination() != null) {
            baseTicket.setDestinationCoordName(ticket.getDestination().getAddress());
            baseTicket.setDestinationCoordX(Integer.toString((int) (ticket.getDestination().getXCoord() * 1e6)));
            baseTicket.setDestinationCoordY(Integer.toString((int) (ticket.getDestination().getYCoord() * 1e6)));
            baseTicket.setDestinationId(ticket.getDestination().getStopId());
        } else {
            baseTicket.setDestinationCoordName("");
            baseTicket.setDestinationCoordX("");
            baseTicket.setDestinationCoordY("");
            baseTicket.setNumberOfZones(ticket.getZones());
            baseTicket.setDestinationId("");
        }

        order.setBaseTicket(baseTicket);

        return order;
    }

    public String getClientGuid() {
        return clientGuid;
    }

    public void setClientGuid(String clientGuid) {
        this.clientGuid = clientGuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public Integer getBikeTicketQuantity() {
        return bikeTicketQuantity;
    }

    public void setBikeTicketQuantity(Integer bikeTicketQuantity) {
        this.bikeTicketQuantity = bikeTicketQuantity;
    }

    public Integer getNightTicketQuantity() {
        return nightTicketQuantity;
    }

    public void setNightTicketQuantity(Integer nightTicketQuantity) {
        this.nightTicketQuantity = nightTicketQuantity;
    }

    public Integer getDogTicketQuantity() {
        return dogTicketQuantity;
    }

    public void setDogTicketQuantity(Integer dogTicketQuantity) {
        this.dogTicketQuantity = dogTicketQuantity;
    }

    public Integer getAdultQuantity() {
        return adultQuantity;
    }

    public void setAdultQuantity(Integer adultQuantity) {
        this.adultQuantity = adultQuantity;
    }

    public Integer getChildrenQuantity() {
        return childrenQuantity;
    }

    public void setChildrenQuantity(Integer childrenQuantity) {
        this.childrenQuantity = childrenQuantity;
    }

    public Integer getChildrenUnder12Quantity() {
        return childrenUnder12Quantity;
    }

    public void setChildrenUnder12Quantity(Integer childrenUnder12Quantity) {
        this.childrenUnder12Quantity = childrenUnder12Quantity;
    }

    public Integer getSeniorQuantity() {
        return seniorQuantity;
    }

    public void setSeniorQuantity(Integer seniorQuantity) {
        this.seniorQuantity = seniorQuantity;
    }

    public BaseTicket getBaseTicket() {
        return baseTicket;
    }

    public void setBaseTicket(BaseTicket baseTicket) {
        this.baseTicket = baseTicket;
    }

    public OrderAdditionalTicket getAdditionalTicket() {
        return additionalTicket;
    }

    public void setAdditionalTicket(OrderAdditionalTicket additionalTicket) {
        this.additionalTicket = additionalTicket;
    }

    public ExcursionTicket getExcursionTicket() {
        return excursionTicket;
    }
    public void setExcursionTicket(ExcursionTicket excursionTicket) {
        this.excursionTicket = excursionTicket;
    }
    /**
     * Required by the Parcelable contract; Android uses it to rebuild single orders and arrays of
     * orders from a Parcel.
     */
    public static final Creator<OrderTicket> CREATOR = new Creator<OrderTicket>() {
        @Override
        public OrderTicket createFromParcel(Parcel in) {
            return new OrderTicket(in);
        }

        @Override
        public OrderTicket[] newArray(int size) {
            return new OrderTicket[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change to either method must
     * be mirrored in the other, or later values are read from the wrong position.
     */
    protected OrderTicket(Parcel in) {
        clientGuid = in.readString();
        email = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        // A leading byte of 0 marks a null count; any other value means an int follows. A count of
        // 3 is stored as byte 1 followed by int 3.
        if (in.readByte() == 0) {
            bikeTicketQuantity = null;
        } else {
            bikeTicketQuantity = in.readInt();
        }
        if (in.readByte() == 0) {
            nightTicketQuantity = null;
        } else {
            nightTicketQuantity = in.readInt();
        }
        if (in.readByte() == 0) {
            dogTicketQuantity = null;
        } else {
            dogTicketQuantity = in.readInt();
        }
        if (in.readByte() == 0) {
            adultQuantity = null;
        } else {
            adultQuantity = in.readInt();
        }
        if (in.readByte() == 0) {
            childrenQuantity = null;
        } else {
            childrenQuantity = in.readInt();
        }
        if (in.readByte() == 0) {
            childrenUnder12Quantity = null;
        } else {
            childrenUnder12Quantity = in.readInt();
        }
        if (in.readByte() == 0) {
            seniorQuantity = null;
        } else {
            seniorQuantity = in.readInt();
        }
        // readValue rebuilds each nested object, or null, from the type tag that writeValue
        // stored; the class loader lets it find these app classes.
        baseTicket = (BaseTicket) in.readValue(BaseTicket.class.getClassLoader());
        additionalTicket = (OrderAdditionalTicket) in.readValue(OrderAdditionalTicket.class.getClassLoader());
        // The language is read between the additional and excursion tickets because that is where
        // writeToParcel puts it.
        language = in.readString();
        excursionTicket = (ExcursionTicket) in.readValue(ExcursionTicket.class.getClassLoader());
        eventTickets = (EventPost) in.readValue(EventPost.class.getClassLoader());
        mobilepayRedirectUri = in.readString();
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads. Each nullable count gets a presence byte,
     * so a null count survives the round trip instead of failing when it is unboxed for writeInt.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientGuid);
        dest.writeString(email);
        dest.writeString(firstname);
        dest.writeString(lastname);
        if (bikeTicketQuantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(bikeTicketQuantity);
        }
        if (nightTicketQuantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(nightTicketQuantity);
        }
        if (dogTicketQuantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(dogTicketQuantity);
        }
        if (adultQuantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(adultQuantity);
        }
        if (childrenQuantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(childrenQuantity);
        }
        if (childrenUnder12Quantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(childrenUnder12Quantity);
        }
        if (seniorQuantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(seniorQuantity);
        }
        // writeValue stores a type tag before each nested object, so the object may be null.
        dest.writeValue(baseTicket);
        dest.writeValue(additionalTicket);
        dest.writeString(language);
        dest.writeValue(excursionTicket);
        dest.writeValue(eventTickets);
        dest.writeString(mobilepayRedirectUri);
    }
}
