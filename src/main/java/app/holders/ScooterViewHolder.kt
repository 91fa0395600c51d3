/*
 * Inflates its own item_garage row from the parent's context instead of receiving a ready view. It
 * then caches the scooter's summary views, the detail fields inside an ExpandableLayout and a
 * settings button. The license label is private and reachable only through setLicense, which keeps
 * the label's visibility in step with its text.
 */
package app.holders

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.DalmeVia.ScooterHelper.R

import de.hdodenhof.circleimageview.CircleImageView

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * Passing attachToRoot as false lets RecyclerView add the row itself; the parent supplies only the
 * context and layout params.
 */
class ScooterViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.item_garage, parent, false)
) {
    val scooterImage = itemView.findViewById<CircleImageView>(R.id.iv_scooter)
    val scooterName = itemView.findViewById<TextView>(R.id.txt_scooter)
    private val license = itemView.findViewById<TextView>(R.id.txt_license)
    val km = itemView.findViewById<TextView>(R.id.txt_km)
    val fuelConsumption = itemView.findViewById<TextView>(R.id.txt_fuel_consumption)
    val cost = itemView.findViewById<TextView>(R.id.txt_dollar)
    val expandableLayout = itemView.findViewById<ExpandableLayout>(R.id.expandable_layout)

    val brand = itemView.findViewById<TextView>(R.id.txt_brand)
    val engineDisplacement = itemView.findViewById<TextView>(R.id.txt_engine_displacement)
    val stroke = itemView.findViewById<TextView>(R.id.txt_stroke_motorcycle)
    val manufacturingDate = itemView.findViewById<TextView>(R.id.txt_manufacturing_date)
    val issuedDate = itemView.findViewById<TextView>(R.id.txt_issued_date)
    val inspectionResult = itemView.findViewById<TextView>(R.id.txt_inspection_result)
    val inspectionResultLayout = itemView.findViewById<View>(R.id.ll_inspection_result)

    val settingsButton = itemView.findViewById<View>(R.id.btn_settings)

    /**
     * Null or empty input hides the label with GONE so it takes no space; any other value makes it
     * visible again, which matters when a recycled holder had it hidden.
     */
    fun setLicense(s: String?) {
        if (TextUtils.isEmpty(s)) {
            license.visibility = View.GONE
        } else {
            license.visibility = View.VISIBLE
            license.text = s
        }
    }

}
