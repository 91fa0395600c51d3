/*
 * Wraps DatePickerDialog in a DialogFragment and returns the chosen date to the target fragment as
 * a formatted string. The "state" argument picks the starting date: 0 means today, and any other
 * value parses the "date" argument. Parsing falls back to today when that argument has fewer than
 * three dash-separated parts.
 */
package app.dialog

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import app.util2.DateUtils
import com.DalmeVia.ScooterHelper.R
import java.util.Calendar

/**
 * DatePickerDialog 的 DialogFragment 版本
 */
class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val month: Int
        val day: Int
        val year: Int
        if (arguments!!.getInt("state") == 0) {
            val c = Calendar.getInstance()
            year = c.get(Calendar.YEAR)
            month = c.get(Calendar.MONTH)
            day = c.get(Calendar.DAY_OF_MONTH)
        } else {
            // Expects year-month-day with a 1-based month; any parts after the third are ignored.
            val date = arguments!!.getString("date")!!.split("-".toRegex()).toTypedArray()
            if (date.size < 3) {
                val c = Calendar.getInstance()
                year = c.get(Calendar.YEAR)
                month = c.get(Calendar.MONTH)
                day = c.get(Calendar.DAY_OF_MONTH)
            } else {
                year = date[0].toInt()
                // Calendar and DatePickerDialog use 0-based months, so a middle part of 7 becomes
                // 6 here.
                month = date[1].toInt() - 1
                day = date[2].toInt()
            }
        }
        return DatePickerDialog(activity!!, R.style.DatePicker, this, year, month, day)
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val requestCode = targetRequestCode
        val targetFragment = targetFragment
        if (targetFragment != null) {
            val intent = Intent().apply {
                // month + 1 undoes the 0-based month, so picking the seventh month passes 7 to
                // DateUtils.formatDate. Nothing is sent when no target fragment is set.
                putExtra("DATE_PICKER_DIALOG_INTENT_KEY", DateUtils.formatDate(year, month + 1, dayOfMonth))
            }
            targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, intent)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(state: Int, date: String?): DatePickerFragment {
            val fragment = DatePickerFragment()
            val args = Bundle()
            args.putInt("state", state)
            args.putString("date", date)
            fragment.arguments = args
            return fragment
        }
    }
}
