package app.util

import org.joda.time.DateTime
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date-time utilities.
 */
object TimeUtils {

    /** Current epoch milliseconds from [System.currentTimeMillis]. */
    @JvmStatic
    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    /** Returns the current Joda-Time day of week (1 = Monday, 7 = Sunday). */
    @JvmStatic
    fun getDayOfWeek(): Int {
        return DateTime.now().dayOfWeek
    }

    /**
     * Parses a date string into epoch milliseconds.
     * Accepts both "yyyy/MM/dd" and "yyyy-MM-dd" formats. Returns 0 on parse failure.
     */
    @JvmStatic
    fun parseDate(dateString: String): Long {
        var date: Date? = null
        // A slash selects the slash pattern; any other string, including an empty one, uses the
        // dash pattern.
        val format = if (dateString.contains("/")) {
            // A new formatter per call, because SimpleDateFormat is not thread-safe. The result is
            // midnight in the default time zone.
            SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        } else {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        }
        try {
            date = format.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Invalid input gives 0 instead of throwing.
        return if (date == null) 0 else date.time
    }

    /** Today's midnight (start-of-day) timestamp in epoch milliseconds. */
    @JvmStatic
    fun getTodayStartMillis(): Long {
        // Uses the default time zone. On a day with a DST gap at midnight, Joda returns the first
        // valid time that day.
        return DateTime.now().withTimeAtStartOfDay().millis
    }

    /** Normalizes any epoch timestamp to its start-of-day (midnight, local time) as epoch milliseconds. */
    @JvmStatic
    fun getStartOfDayMillis(timestamp: Long): Long {
        // The timestamp is interpreted in the default time zone.
        return DateTime(timestamp).withTimeAtStartOfDay().millis
    }
}
