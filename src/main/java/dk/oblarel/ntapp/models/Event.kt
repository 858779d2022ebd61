/*
 * Holds one event's data, expands its extended validity ranges into single days, and copies the
 * whole record through an Android Parcel. Range strings are parsed as UTC timestamps and stepped
 * one day at a time. The resulting days are returned as Calendar values or compared as
 * day-of-month values in the device's default zone. writeToParcel and createFromParcel share one
 * field order and one presence-flag scheme, so a field that is added or moved needs the same
 * change in both methods.
 */
package dk.oblarel.ntapp.models

import android.os.Parcel
import android.os.Parcelable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

data class Event(
    val id: Int?,
    val image: String?,
    val title: String?,
    val shortdescription: String?,
    val description: String?,
    val link: String?,
    val showlink: Boolean?,
    val customerselectsstarttime: Boolean?,
    val allowaddedasnow: Boolean?,
    var predetermineddatetime: String?,
    var usagestarttime: String?,
    var usageendtime: String?,
    var purchasestarttime: String?,
    var purchaseendtime: String?,
    val showpurchase: Boolean?,
    val prices: List<EventPrice>?,
    val price: Double?,
    val usestandardprice: Boolean?,
    val extendedvalidityranges: List<EventValidityRange>?
    ) : Parcelable {
    /**
     * Builds one Calendar per stepped day of every range, ranges in list order. Overlapping ranges
     * give duplicate days, and a null list gives an empty array. Example: a range whose End is 48
     * hours after its Start yields three entries.
     */
    fun getExtendedvaliditydatesAsCalendarList(): Array<Calendar> {
        val dates = mutableListOf<Calendar>()
        if (extendedvalidityranges === null) {
            return arrayOf()
        }
        val df = getSimpleDateFormat()

        for (evr in extendedvalidityranges) {
            // parse throws ParseException when a string does not fit the pattern set in
            // getSimpleDateFormat.
            val startDate: Date = df.parse(evr.Start)
            val endDate: Date = df.parse(evr.End)
            val dateRange = getDaysBetweenDates(startDate, endDate)

            for (r in dateRange) {
                val cal = Calendar.getInstance()
                cal.time = r
                dates.add(cal)
            }
        }

        return dates.toTypedArray()
    }

    private fun getSimpleDateFormat(): SimpleDateFormat {
        // The Z is matched as a literal character, not read as an offset, so the zone comes only
        // from the UTC setting below and strings with other offsets fail to parse.
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.forLanguageTag("da-DK"))
        df.timeZone = TimeZone.getTimeZone("UTC")
        return df
    }

    /**
     * Returns the first range, in list order, that has a stepped day on the same local year, month
     * and day as date, or null. Time of day is ignored on both sides.
     */
    fun getExtendedvalidityRangeForDate(date: Date): EventValidityRange? {
        val df = getSimpleDateFormat()
        val evrs: List<EventValidityRange> = extendedvalidityranges ?: emptyList()

        // The day of the argument and the day of each stepped range instant are both taken in the
        // default zone, so they are compared in the same frame.
        val c = Calendar.getInstance(TimeZone.getDefault())
        c.time = date
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        for (evr in evrs) {
            val startDate: Date = df.parse(evr.Start)
            val endDate: Date = df.parse(evr.End)
            val dateRange = getDaysBetweenDates(startDate, endDate)

            for (r in dateRange) {
                val cal = Calendar.getInstance(TimeZone.getDefault())
                cal.time = r
                val yearItem = cal.get(Calendar.YEAR)
                val monthItem = cal.get(Calendar.MONTH)
                val dayItem = cal.get(Calendar.DAY_OF_MONTH)

                if (year == yearItem && month == monthItem && day == dayItem) {
                    return evr
                }
            }
        }

        return null
    }

    /**
     * Walks forward one calendar day at a time from startdate and keeps its time of day,
     * collecting every instant not later than enddate. An enddate before startdate gives an empty
     * list. Example: Start at 10:00 and End at 09:00 two days later gives two entries, because the
     * third step passes End.
     */
    private fun getDaysBetweenDates(startdate: Date, enddate: Date): List<Date> {
        val dates = mutableListOf<Date>()
        val calendar = GregorianCalendar()
        calendar.time = startdate

        while (calendar.time.time <= enddate.time) {
            val result: Date = calendar.time
            dates.add(result)
            calendar.add(Calendar.DATE, 1)
        }
        return dates
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int): Unit = with(dest) {
        // Each nullable non-string field is written as flag 0 for null, or as flag 1 followed by
        // its value. Strings go straight to writeString.
        if (id == null)
        {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(id)
        }
        writeString(image)
        writeString(title)
        writeString(shortdescription)
        writeString(description)
        writeString(link)
        if (showlink == null)
        {
            writeInt(0)
        } else {
            writeInt(1)
            // Booleans are stored as the int 1 or 0 after the presence flag.
            writeInt(if (showlink) 1 else 0)
        }
        if (customerselectsstarttime == null)
        {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(if (customerselectsstarttime) 1 else 0)
        }

        if (allowaddedasnow == null)
        {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(if (allowaddedasnow) 1 else 0)
        }

        writeString(predetermineddatetime)
        writeString(usagestarttime)
        writeString(usageendtime)
        writeString(purchasestarttime)
        writeString(purchaseendtime)

        if (showpurchase == null)
        {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(if (showpurchase) 1 else 0)
        }

        if (prices == null)
        {
            writeInt(0)
        } else {
            writeInt(1)
            // The element count comes first so the reader knows how many writeParcelable records
            // to read back.
            writeInt(prices.size)
            for(p in prices)
            {
                writeParcelable(p, flags)
            }
        }

        if (price == null)
        {
            writeInt(0)
        } else {
            writeInt(1)
            writeDouble(price)
        }

        if (usestandardprice == null)
        {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(if (usestandardprice) 1 else 0)
        }

        if (extendedvalidityranges == null)
        {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(extendedvalidityranges.size)
            if (extendedvalidityranges.isNotEmpty()) {
                for(evr in extendedvalidityranges)
                {
                    // Ranges are written inline through their own writeToParcel without a class
                    // header, so the reader must call EventValidityRange.createFromParcel directly
                    // instead of readParcelable.
                    evr.writeToParcel(dest, flags)
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Event> {
        override fun createFromParcel(source: Parcel): Event = with(source) {
            // Each condition reads the presence flag first, and only a nonzero flag leads to
            // reading the value. The order must match writeToParcel step for step, or every later
            // field is misread.
            val id = if (readInt() == 0) null else readInt()
            val image = readString()
            val title = readString()
            val shortdescription = readString()
            val description = readString()
            val link = readString()
            val showlink = if (readInt() == 0) null else readInt() != 0
            val customerselectsstarttime = if (readInt() == 0) null else readInt() != 0
            val allowaddedasnow = if (readInt() == 0) null else readInt() != 0

            val predetermineddatetime = readString()
            val usagestarttime = readString()
            val usageendtime = readString()
            val purchasestarttime = readString()
            val purchaseendtime = readString()

            val showpurchase = if (readInt() == 0) null else readInt() != 0
            val prices = if (readInt() == 0) null else with(arrayListOf<EventPrice>()) {
                val size = readInt()
                for (i in 0 until size) {
                    // The class loader passed here is used to find and rebuild each EventPrice
                    // written by writeParcelable.
                    this += readParcelable<EventPrice>(Event::class.java.classLoader)
                }
                return@with this
            }
            val price = if (readInt() == 0) null else readDouble()

            val usestandardprice = if (readInt() == 0) null else readInt() != 0

            val extendedvalidityranges = if (readInt() == 0) null else with(arrayListOf<EventValidityRange>()) {
                val size = readInt()
                for (i in 0 until size) {
                    // Reads the ranges in the same count-then-inline layout used by writeToParcel.
                    this += EventValidityRange.createFromParcel(source)
                }
                return@with this
            }

            return Event(id, image, title, shortdescription, description, link, showlink, customerselectsstarttime, allowaddedasnow, predetermineddatetime, usagestarttime, usageendtime, purchasestarttime, purchaseendtime, showpurchase, prices, price, usestandardprice, extendedvalidityranges)
        }

        override fun newArray(size: Int): Array<Event?> = arrayOfNulls(size)
    }
}
