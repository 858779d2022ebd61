/*
 * Formats times as Copenhagen local time in an ISO-like layout with a literal "Z" appended, so
 * 12:00 UTC in winter comes out as "…T13:00:00Z". Both overloads build a new formatter on each
 * call, so no SimpleDateFormat instance is shared.
 */
package dk.oblarel.ntapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/*
Always use function: TicketTimeHelper.getFormattedTime(...) instead of calculating the time.

 */

public class TicketTimeHelper {
    public static String getFormattedTime(Date timeToFormat) {
        SimpleDateFormat dateformat = getSimpleDateFormat();
        return dateformat.format(timeToFormat) + "Z";
    }

    public static String getFormattedTime(long timeToFormat) {
        SimpleDateFormat dateformat = getSimpleDateFormat();
        // DateFormat.format reads the long as epoch milliseconds.
        return dateformat.format(timeToFormat) + "Z";
    }

    public static SimpleDateFormat getSimpleDateFormat() {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.forLanguageTag("da-DK"));
        dateformat.setTimeZone(getTimeZone());
        return dateformat;
    }

    public static TimeZone getTimeZone() {
        return TimeZone.getTimeZone("Europe/Copenhagen");
    }
}
