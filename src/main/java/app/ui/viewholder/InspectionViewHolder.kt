/*
 * Shows a vehicle's inspection record on the main screen, looked up by license plate. bindItem
 * turns a null plate or brand into an empty string and passes both to showInspection.
 * showInspection hides the card when the plate is empty or missing from the shared
 * InspectionDataDoc map. Otherwise it fills in the vehicle details and the inspection year, marked
 * with a pass or error icon.
 */
package app.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.MaintenanceData
import app.data.VehicleData
import app.util.setLeftDrawable
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.InspectionData
import com.DalmeVia.ScooterHelper.model.InspectionDataDoc
import com.DalmeVia.ScooterHelper.model.MainItem

internal class InspectionViewHolder(parent: ViewGroup) :
    ItemViewHolder(parent, R.layout.item_main_inspection) {

    // inspection
    private val brand: TextView = itemView.findViewById(R.id.txt_brand)
    private val engineDisplacement: TextView = itemView.findViewById(R.id.txt_engine_displacement)
    private val strokeMotorcycle: TextView = itemView.findViewById(R.id.txt_stroke_motorcycle)
    private val manufacturingDate: TextView = itemView.findViewById(R.id.txt_manufacturing_date)
    private val issuedDate: TextView = itemView.findViewById(R.id.txt_issued_date)
    private val inspectionResult: TextView = itemView.findViewById(R.id.txt_inspection_result)
    private val inspectionResultContainer: View = itemView.findViewById(R.id.ll_inspection_result)

    /**
     * Returns the record it displayed. It returns null when the card was hidden, or when the
     * record has neither a current inspection year nor its own plate.
     */
    private fun showInspection(licensePlateNumber: String, vehicleBrand: String): InspectionData? {
        if (licensePlateNumber.isEmpty()) {
            hideItemView()
            return null
        }
        // getOrDefault with null makes an absent plate and a stored null value lead to the same
        // hidden card.
        val inspectionData =
            InspectionDataDoc.instance.inspectionDataMap.getOrDefault(licensePlateNumber, null)
        if (inspectionData == null) {
            hideItemView()
            return null
        }
        showItemView()

        // A brand set on the vehicle item wins over the brand in the inspection record.
        brand.text = vehicleBrand.ifEmpty { inspectionData.brand }
        engineDisplacement.text = inspectionData.engineDisplacement
        strokeMotorcycle.text = inspectionData.strokeMotorcycle
        manufacturingDate.text = inspectionData.manufacturingDate
        issuedDate.text = inspectionData.issuedDate

        val currentInspectionTaiwanYear = inspectionData.currentInspectionTaiwanYear
        // Without a current year, the result row is hidden and the record returned only if the
        // record carries a plate. Otherwise null is returned and the result row's visibility is
        // left as it was.
        if (currentInspectionTaiwanYear.isNullOrEmpty()) {
            val inspectionLicensePlateNumber = inspectionData.licensePlateNumber
            if (!inspectionLicensePlateNumber.isNullOrEmpty()) {
                if (currentInspectionTaiwanYear.isNullOrEmpty()) {
                    inspectionResultContainer.visibility = View.GONE
                    return inspectionData
                }
            }

            return null

        } else {
            // shouldUseLast chooses between the first four characters of lastInspectionDate and
            // the converted current year; for example, current year 113 is shown as 2024. toInt
            // throws on a non-numeric year, and substring throws if the date is shorter than four
            // characters.
            val isUseLast = inspectionData.shouldUseLast()
            // Taiwan (ROC) years are converted to Gregorian years by adding 1911
            inspectionResult.text =
                if (isUseLast) inspectionData.lastInspectionDate.substring(
                    0,
                    4
                ) else (currentInspectionTaiwanYear.toInt() + 1911).toString()
            inspectionResultContainer.visibility = View.VISIBLE
            // The check icon needs a passing result plus either last-date mode or equal current
            // and last years. Any other combination shows the error icon.
            val passIcon =
                if (inspectionData.isPass() && (isUseLast || inspectionData.currentInspectionTaiwanYear == inspectionData.lastInspectionTaiwanYear)) R.drawable.ic_round_check else R.drawable.ic_round_error
            setLeftDrawable(inspectionResult, passIcon)
        }

        return inspectionData
    }

    override fun bindItem(
        position: Int,
        data: MainItem,
        vehicleData: VehicleData?,
        maintenanceData: List<MaintenanceData>?
    ) {
        // Non-inspection items return before any visibility change, so the card keeps its previous
        // state.
        if (data !is MainItem.MainInspectionItem) {
            return
        }

        // Check license
        val licensePlateNumber = data.license ?: ""
        val vehicleBrand = data.brand ?: ""
        showInspection(licensePlateNumber, vehicleBrand)
    }
}
