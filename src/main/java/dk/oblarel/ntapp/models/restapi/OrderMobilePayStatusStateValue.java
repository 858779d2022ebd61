/*
 * Converts payment state strings to the six enum constants and back. The two switches must stay in
 * step, so a new constant needs a case in both of them.
 */
package dk.oblarel.ntapp.models.restapi;

public enum OrderMobilePayStatusStateValue {
    Initiated, Reserved, Captured, CancelledByMerchant, CancelledBySystem, CancelledByUser;

    /**
     * Matching is exact and case-sensitive. For example, "captured" yields Captured, but
     * "Captured" falls through and throws IllegalArgumentException, and a null value throws
     * NullPointerException from the string switch.
     */
    public static OrderMobilePayStatusStateValue fromStringValue(String value) {
        switch (value) {
            case "initiated":
                return Initiated;
            case "reserved":
                return Reserved;
            case "captured":
                return Captured;
            case "cancelledByMerchant":
                return CancelledByMerchant;
            case "cancelledBySystem":
                return CancelledBySystem;
            case "cancelledByUser":
                return CancelledByUser;
        }
        throw new IllegalArgumentException("Unable to parse input: " + value);
    }

    public String toStringValue() {
        switch (this) {
            case Initiated:
                return "initiated";
            case Reserved:
                return "reserved";
            case Captured:
                return "captured";
            case CancelledByMerchant:
                return "cancelledByMerchant";
            case CancelledBySystem:
                return "cancelledBySystem";
            case CancelledByUser:
                return "cancelledByUser";
            // No current constant reaches this branch, but it would catch a constant added without
            // its own case.
            default:
                throw new IllegalStateException("Unknown value: " + this);
        }
    }
}
