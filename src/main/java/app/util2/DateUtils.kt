/*
 * Formats dates with Joda DateTime and SimpleDateFormat. The patterns are public mutable fields,
 * and getToday, getMonthsAgo and formatDate read datePattern at call time.
 */
package app.util2

import org.joda.time.DateTime
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object DateUtils {
    @JvmField
    var dateTimePattern = "yyyy-MM-dd HH:mm:ss"
    @JvmField
    var datePattern = "yyyy-MM-dd"
    @JvmField
    var fileTimestampPattern = "yyyyMMdd-HHmmss"
    @JvmField
    var chineseDateFormat = "yyyy年MM月dd日 HH:mm"

    @JvmStatic
    fun formatTimestamp(timestamp: Long, format: String?): String {
        // Zero or negative timestamps give an empty string instead of a formatted epoch.
        return if (timestamp <= 0) {
            ""
        } else DateTime(timestamp).toString(format)
    }

    @JvmStatic
    fun getToday(): String {
        return getTodayFormatted(datePattern)
    }

    @JvmStatic
    fun getTodayFormatted(format: String?): String {
        return DateTime.now().withTimeAtStartOfDay().toString(format)
    }

    @JvmStatic
    fun getMonthsAgo(months: Int): String {
        return getMonthsAgoFormatted(datePattern, months)
    }

    @JvmStatic
    fun getMonthsAgoFormatted(format: String?, months: Int): String {
        // Counts back from midnight today, so the time part is always 00:00:00 in the default
        // zone.
        return DateTime.now().withTimeAtStartOfDay().minusMonths(months).toString(format)
    }

    @JvmStatic
    fun formatDate(year: Int, month: Int, day: Int): String {
        // The date is parsed and formatted with datePattern, so a changed pattern makes the parse
        // fail and the method return "".
        val formattedDate: DateFormat = SimpleDateFormat(datePattern, Locale.getDefault())
        return try {
            // Parsing then formatting pads the parts, so month 3 and day 5 come out as "03" and
            // "05". SimpleDateFormat is lenient by default, so an out-of-range month rolls into
            // the next year.
            formattedDate.format(formattedDate.parse("$year-$month-$day"))
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }
    }

    // Converts a 7-digit ROC date (3-digit year, month, day) to yyyy-MM-dd
    @JvmStatic
    fun convertRocDate(date: String): Pair<Boolean, String> {
        return try {
            // Adds 1911 to the three year digits and zero-pads month and day. Input shorter than
            // seven characters or with non-digits throws, and the catch returns false with the
            // exception text.
            Pair(true, String.format(
                    Locale.US,
                    "%d-%02d-%02d",
                    date.substring(0, 3).toInt() + 1911,
                    date.substring(3, 5).toInt(),
                    date.substring(5, 7).toInt()))
        } catch (e: Exception) {
            Pair(false, e.toString())
        }
    }
}
