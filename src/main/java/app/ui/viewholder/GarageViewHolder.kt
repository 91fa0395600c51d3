/*
 * Binds one vehicle card in the garage list, a plain RecyclerView row inflated from item_garage.
 * Most child views are exposed for the adapter to fill directly. The license area is private and
 * changes only through two independent methods: setLicenseMode toggles the divider and container,
 * and setLicense toggles the plate text. The plate text can therefore be set while its whole
 * section is hidden.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.DalmeVia.ScooterHelper.R
import com.google.android.material.imageview.ShapeableImageView

class GarageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_garage, parent, false)
) {
    val scooterImage: ShapeableImageView = itemView.findViewById(R.id.iv_scooter)
    val scooterName: TextView = itemView.findViewById(R.id.txt_scooter)

    // License
    private val license: TextView = itemView.findViewById(R.id.txt_license)
    private val divider: View = itemView.findViewById(R.id.divider)
    private val licenseContainer: LinearLayout = itemView.findViewById(R.id.licenseContainer)

    val brand: TextView = itemView.findViewById(R.id.txt_brand)
    val engineDisplacement: TextView = itemView.findViewById(R.id.txt_engine_displacement)
    val strokeMotorcycle: TextView = itemView.findViewById(R.id.txt_stroke_motorcycle)
    val manufacturingDate: TextView = itemView.findViewById(R.id.txt_manufacturing_date)
    val issuedDate: TextView = itemView.findViewById(R.id.txt_issued_date)
    val inspectionResult: TextView = itemView.findViewById(R.id.txt_inspection_result)
    val inspectionResultContainer: View = itemView.findViewById(R.id.ll_inspection_result)

    val km: TextView = itemView.findViewById(R.id.txt_km)
    val fuelConsumption: TextView = itemView.findViewById(R.id.txt_fuel_consumption)
    val dollar: TextView = itemView.findViewById(R.id.txt_dollar)

    /**
     * The divider and the container always switch together, and passing false hides the whole
     * license section whatever setLicense last did.
     */
    fun setLicenseMode(state: Boolean) {
        divider.isVisible = state
        licenseContainer.isVisible = state
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so either one hides the text view.
     * The previous text stays in it unseen.
     */
    fun setLicense(license: String?) {
        if (TextUtils.isEmpty(license)) {
            this.license.isVisible = false
        } else {
            this.license.isVisible = true
            this.license.text = license
        }
    }
}
