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
     * always hidden. Each lookup assumes the view exists.
     */
    private fun bindViews() {
        findViewById<ImageView>(ViewIds.ICON)!!.setImageResource(if (isEpa) R.drawable.ic_epa else R.drawable.ic_motor)
        findViewById<TextView>(ViewIds.NAME)!!.text = motorStation.name
        findViewById<TextView>(ViewIds.ADDRESS)!!.text = motorStation.city + motorStation.address
        findViewById<TextView>(ViewIds.TEL)!!.text = motorStation.tel
        findViewById<ImageButton>(ViewIds.BTN_CALL)!!.visibility = View.GONE
    }

}
