/*
 * Lists the ticket kinds, each tied to a fixed integer code that getValue returns and
 * getTicketTypeFromInt maps back; Addition uses this pair to store its type in a Parcel. It also
 * tells which kinds are add-ons and which show a title. It resolves a localized label for each
 * kind from string resources.
 */
package dk.oblarel.ntapp.models;

import android.content.Context;

import dk.oblarel.ntapp.R;

public enum TicketType {
    CHILD_YOUNG_UNDER_12(11),
    CHILD_OLD_OVER_12(8),
    ADULT(1),
    SENIOR(10),
    ADDITIONAL(4),
    NIGHT(9),
    BIKE(7),
    DOG(12),
    EXCURSION(1000),
    TRAVELPASS(2000),
    EVENT(30),
    CUSTOM(-1);

    private final int value;

    TicketType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Inverse of getValue: 7 gives BIKE and BIKE.getValue gives 7. Any code without a case here,
     * including that of a constant missing from the switch, throws UnsupportedOperationException.
     */
    public static TicketType getTicketTypeFromInt(int value) {
        switch (value) {
            case 11:
                return CHILD_YOUNG_UNDER_12;
            case 8:
                return CHILD_OLD_OVER_12;
            case 1:
                return ADULT;
            case 10:
                return SENIOR;
            case 4:
                return ADDITIONAL;
            case 9:
                return NIGHT;
            case 7:
                return BIKE;
            case 12:
                return DOG;
            case 1000:
                return EXCURSION;
            case 2000:
                return TRAVELPASS;
            case 30:
                return EVENT;
            case -1:
                return CUSTOM;
            default:
                throw new UnsupportedOperationException("Cannot map value " + value + " to TicketType");
        }
    }

    /**
     * ADDITIONAL, NIGHT, BIKE and DOG count as add-ons; AdditionalTicket.ticketToAdditionalTicket
     * picks its addition from entries of these types.
     */
    public boolean isAdditionTicket() {
        return this == ADDITIONAL || this == NIGHT || this == BIKE || this == DOG;
    }

    public boolean showTitle() {
        return this == EVENT || this == TRAVELPASS || this == CUSTOM;
    }

    /**
     * Every constant has a case, so the default branch runs only for a constant without one;
     * CUSTOM gives an empty string, and a null type throws NullPointerException at the switch.
     */
    public static String getTypeText(Context context, TicketType type) {
        switch (type) {
            case ADULT:
                return context.getString(R.string.ticket_type_adult);
            case BIKE:
                return context.getString(R.string.ticket_type_bike);
            case CHILD_OLD_OVER_12:
                return context.getString(R.string.ticket_type_child_old);
            case CHILD_YOUNG_UNDER_12:
                return context.getString(R.string.ticket_type_child_young);
            case ADDITIONAL:
                return context.getString(R.string.ticket_type_additional);
            case DOG:
                return context.getString(R.string.ticket_type_dog);
            case NIGHT:
                return context.getString(R.string.ticket_type_night);
            case SENIOR:
                return context.getString(R.string.ticket_type_elder);
            case EXCURSION:
                return context.getString(R.string.ticket_type_excursion);
            case TRAVELPASS:
                return context.getString(R.string.ticket_type_travelpass);
            case EVENT:
                return context.getString(R.string.ticket_type_eventticket);
            case CUSTOM:
                return "";
            default:
                throw new UnsupportedOperationException("Unknown ticket type");
        }
    }
}
