package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import views.ViewIds
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.MotorStation

class MotorStationDialog(
    context: Context,
    private val motorStation: MotorStation,
    private val isEpa: Boolean
) : AlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindViews()
    }

    /**
     * isEpa picks the icon. City and address are joined with no separator, and the call button is
     * always hidden. Each cast assumes the view exists.
     */
    private fun bindViews() {
        (findViewById<View>(ViewIds.ICON) as ImageView).setImageResource(if (isEpa) R.drawable.ic_epa else R.drawable.ic_motor)
        (findViewById<View>(ViewIds.NAME) as TextView).text = motorStation.name
        (findViewById<View>(ViewIds.ADDRESS) as TextView).text = motorStation.city + motorStation.address
        (findViewById<View>(ViewIds.TEL) as TextView).text = motorStation.tel
        (findViewById<View>(ViewIds.BTN_CALL) as ImageButton).visibility = View.GONE
    }

}
