/*
 * Edits a dollar amount on a dialog keypad and returns the displayed text to the target fragment.
 * The display holds "$" followed by digits and starts from the oldDollar argument. After that,
 * only appendDigit and deleteDigit change it, through the key listeners that bindKeypad sets. Done
 * sends the text and dismisses, and Cancel dismisses with no result.
 */
package app.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.DalmeVia.ScooterHelper.R

/**
 * 數字鍵盤的 Dialog Fragment，輸入的金額以 "NUMBER_DIALOG_INTENT_KEY" 回傳給 target fragment。
 */
class NumberPadDialogFragment : DialogFragment() {

    private var display: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        val view = inflater.inflate(R.layout.dialog_number, container, false)

        display = view.findViewById(R.id.dollar)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { onCancelClicked(it) }
        view.findViewById<View>(R.id.btn_done).setOnClickListener { onDoneClicked(it) }
        bindKeypad(view)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = arguments
        if (bundle != null && display != null) {
            // An oldDollar of 150 shows "$150"; without arguments the display keeps the layout's
            // text.
            display!!.text = String.format("$%s", bundle.getInt("oldDollar"))
        }
    }

    private fun onCancelClicked(v: View) {
        dismiss()
    }

    private fun onDoneClicked(v: View) {
        val requestCode = targetRequestCode
        val targetFragment = targetFragment
        if (targetFragment != null) {
            val intent = Intent().apply {
                // The text keeps its "$" prefix, as in "$500", so the receiver must strip the
                // prefix before parsing.
                display?.let { putExtra("NUMBER_DIALOG_INTENT_KEY", it.text.toString()) }
            }
            targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, intent)
            dismiss()
        } else {
            dismiss()
        }
    }

    private fun bindKeypad(view: View) {
        val digitIds = intArrayOf(
            R.id.button_1, R.id.button_2, R.id.button_3,
            R.id.button_4, R.id.button_5, R.id.button_6,
            R.id.button_7, R.id.button_8, R.id.button_9,
            R.id.button_00, R.id.button_0, R.id.button_backspace,
        )
        for (id in digitIds) {
            // A key absent from the layout is skipped. Each listener captures its own id so that
            // onKeyClicked can tell backspace from the digit keys.
            val button = view.findViewById<View>(id) ?: continue
            button.setOnClickListener { onKeyClicked(id, button) }
        }
    }

    private fun onKeyClicked(id: Int, view: View) {
        if (id != R.id.button_backspace) {
            // The digit comes from the button's contentDescription, so each digit key's
            // description must be its digit text, such as "00".
            appendDigit(view.contentDescription)
        } else {
            deleteDigit()
        }
    }

    private fun appendDigit(digit: CharSequence) {
        display?.let { tv ->
            val content = tv.text.toString()
            // Two characters means "$" plus one digit. Zeros pressed on "$0" leave it unchanged,
            // and another digit replaces the 0 ("$0" plus "7" gives "$7"). Any other single digit
            // gets the key appended ("$5" plus "00" gives "$500").
            if (content.length == 2) {
                tv.text = when {
                    digit == "00" && content == "$0" -> "$0"
                    digit == "0" && content == "$0" -> "$0"
                    content == "$0" -> String.format("$%s", digit)
                    else -> String.format("%s%s", content, digit)
                }
            } else if (content.length < 9) {
                // Longer text grows only while it is under 9 characters, so "$12345678" ignores
                // further keys.
                tv.text = String.format("%s%s", content, digit)
            }
        }
    }

    private fun deleteDigit() {
        display?.let { tv ->
            val content = tv.text.toString()
            // Drops the last character, so "$50" becomes "$5", while a single digit resets to "$0"
            // rather than leaving a bare "$".
            if (content.length > 2) {
                tv.text = content.subSequence(0, content.length - 1)
            } else if (content.length == 2) {
                tv.text = "$0"
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(oldDollar: Int): NumberPadDialogFragment {
            val fragment = NumberPadDialogFragment()
            val args = Bundle()
            args.putInt("oldDollar", oldDollar)
            fragment.arguments = args
            return fragment
        }
    }
}
