/*
 * String resource ids for the dialog's title, its message, and its positive, neutral and negative
 * buttons.
 */
package app.ratedialog;

import com.DalmeVia.ScooterHelper.R;

/** The dialog's default texts. */
final class ResourceIds {
    static final int TITLE = R.string.rate_dialog_title;
    static final int MESSAGE = R.string.rate_dialog_message;
    static final int POSITIVE = R.string.rate_dialog_ok;
    static final int NEUTRAL = R.string.rate_dialog_cancel;
    static final int NEGATIVE = R.string.rate_dialog_no;
}
