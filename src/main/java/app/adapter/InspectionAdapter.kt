/*
 * Lists scooters from a cursor in a RecyclerView; each row combines category and name, optional
 * vehicle inspection details and a cost and mileage summary. onBindViewHolder moves the shared
 * cursor to the row first. bindInspection reads the license column at that cursor position, so it
 * depends on that move. bindSummary opens its own database helper and queries the scooter's
 * maintenance and fuel records. Inspection details come from a map on the InspectionDataDoc
 * singleton, fetched at construction and again in refreshData. A tap unfolds the row when
 * inspection data was bound; otherwise it goes to clickListener, like the settings button.
 */
package app.adapter

import android.content.Context
import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.database.ScooterDatabaseHelper
import app.holders.ScooterViewHolder
import com.DalmeVia.ScooterHelper.BaseActivity
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.InspectionData
import com.DalmeVia.ScooterHelper.model.InspectionDataDoc
import app.util.CursorUtils
import app.util2.DisplayUtils
import prefs.PreferenceStore
import app.util.formatPriceWithUnit
import app.util.setLeftDrawable

class InspectionAdapter(
    private val context: Context,
    private val cursor: Cursor
) : RecyclerView.Adapter<ScooterViewHolder>() {

    var clickListener: ((Int) -> Unit)? = null
    var longClickListener: ((Int) -> Unit)? = null

    /**
     * Bind reads whatever map this field holds; only construction and refreshData assign it.
     */
    private var inspectionMap = InspectionDataDoc.getInstance().inspectionDataMap

    override fun getItemCount(): Int = cursor.count

    private fun onButtonClick(position: Int, view: View) {
        clickListener?.invoke(position)
    }

    /**
     * A row with inspection data folds and unfolds on tap instead of reporting a click.
     */
    private fun onItemClick(inspectionData: InspectionData?, holder: ScooterViewHolder, position: Int, view: View) {
        if (inspectionData != null) {
            holder.expandableLayout.toggle()
        } else {
            clickListener?.invoke(position)
        }
    }

    private fun onItemLongClick(position: Int, view: View): Boolean {
        longClickListener?.invoke(position)
        return true
    }

    private fun bindSummary(holder: ScooterViewHolder, scooter: String, isElectric: Boolean) {
        // A helper is created and closed on every bind, so both queries run each time a row is
        // bound.
        val dbHelper = ScooterDatabaseHelper(context)

        var totalCost = 0
        // The maxima start at the smallest positive float and minKm at the largest, so any real
        // reading replaces them.
        var maintainMaxKm = Float.MIN_VALUE
        var fuelMaxKm = Float.MIN_VALUE
        var minKm = Float.MAX_VALUE
        var fuelCount = 0
        var totalVolume = 0f

        val maintainCursor = dbHelper.queryMaintainForScooter(scooter)
        maintainCursor.moveToPosition(-1)
        while (maintainCursor.moveToNext()) {
            // Maintenance and fuel costs add into the same total.
            totalCost += CursorUtils.getIntValue(maintainCursor, "dollar")
            maintainMaxKm = maxOf(CursorUtils.getFloatValue(maintainCursor, "km"), maintainMaxKm)
        }
        maintainCursor.close()

        val fuelCursor = dbHelper.queryFuelForScooter(scooter)
        fuelCount = fuelCursor.count
        fuelCursor.moveToPosition(-1)
        while (fuelCursor.moveToNext()) {
            totalCost += CursorUtils.getIntValue(fuelCursor, "dollar")
            val km = CursorUtils.getFloatValue(fuelCursor, "km")
            fuelMaxKm = maxOf(km, fuelMaxKm)
            minKm = minOf(km, minKm)

            // The formula setting decides which end of the fuel log is left out of the volume total
            val skipVolume = if (PreferenceStore.getInt("formula") == 0) {
                fuelCursor.position == fuelCount - 1
            } else {
                fuelCursor.position == 0
            }
            // For example, with three fuel rows and formula 0, rows 0 and 1 are summed and row 2
            // is left out; with any other formula, row 0 is left out instead.
            if (!skipVolume) {
                totalVolume += CursorUtils.getFloatValue(fuelCursor, "volume")
            }
        }
        fuelCursor.close()

        if (maintainMaxKm < 0) maintainMaxKm = 0f
        if (fuelMaxKm < 0) fuelMaxKm = 0f
        // If minKm is still at Float.MAX_VALUE, no fuel row was read, so it is reset to 0.
        if (minKm < 0 || minKm >= Float.MAX_VALUE) minKm = 0f
        // The average is the km span of the fuel records over the counted volume. For example, max
        // 1300, min 1000 and 10 counted litres give 30. With one fuel record or none it shows "0".
        val averageConsume = if (fuelCount > 1) {
            DisplayUtils.formatFloat((fuelMaxKm - minKm) / totalVolume)
        } else {
            "0"
        }

        // The shown mileage is the higher of the two maxima, so a maintenance entry at a higher
        // reading wins over the fuel log.
        holder.km.text = DisplayUtils.formatFloat(maxOf(maintainMaxKm, fuelMaxKm))
        holder.cost.text = formatPriceWithUnit(totalCost.toFloat(), context)
        holder.fuelConsumption.text = averageConsume
        holder.fuelConsumption.setLeftDrawable(
            if (isElectric) R.drawable.ic_cat_electricty else R.drawable.ic_cat_gas_station
        )
        dbHelper.close()
    }

    private fun bindInspection(holder: ScooterViewHolder): InspectionData? {
        val license = CursorUtils.getStringValue(cursor, "license")
        var inspectionData: InspectionData? = null

        // Together with the null check below, containsKey separates a license mapped to null,
        // which only sets the license text, from one with details.
        if (license.isNotEmpty() && inspectionMap.containsKey(license)) {
            inspectionData = inspectionMap[license]
            if (inspectionData == null) {
                holder.setLicense(license)
                return null
            }

            holder.brand.text = inspectionData.brand
            holder.engineDisplacement.text = inspectionData.engineDisplacement
            holder.stroke.text = inspectionData.strokeMotorcycle
            holder.manufacturingDate.text = inspectionData.manufacturingDate
            holder.issuedDate.text = inspectionData.issuedDate

            val currentTaiwanYear = inspectionData.currentInspectionTaiwanYear
            if (currentTaiwanYear != null && currentTaiwanYear.isNotEmpty()) {
                val useLast = inspectionData.shouldUseLast()
                // When the last inspection is used, the first four characters of its date are
                // shown; otherwise the stored current year plus 1911 is shown.
                holder.inspectionResult.text = if (useLast) {
                    inspectionData.lastInspectionDate.substring(0, 4)
                } else {
                    (currentTaiwanYear.toInt() + 1911).toString()
                }
                holder.inspectionResultLayout.visibility = View.VISIBLE

                // The check icon needs a pass result and, unless the last inspection is shown, a
                // current year equal to the last inspection's year; anything else gets the error
                // icon.
                val checkedState = inspectionData.isPass() &&
                    (useLast || currentTaiwanYear == inspectionData.lastInspectionTaiwanYear)
                holder.inspectionResult.setLeftDrawable(
                    if (checkedState) R.drawable.ic_round_check else R.drawable.ic_round_error
                )
                holder.setLicense(inspectionData.licensePlateNumber)
                // Rows with current inspection data start folded.
                holder.expandableLayout.collapse(false)
            } else if (inspectionData.licensePlateNumber != null &&
                inspectionData.licensePlateNumber.isNotEmpty()
            ) {
                if (currentTaiwanYear == null || currentTaiwanYear.isEmpty()) {
                    holder.inspectionResultLayout.visibility = View.GONE
                    holder.setLicense(inspectionData.licensePlateNumber)
                    holder.expandableLayout.collapse(false)
                } else {
                    return null
                }
            } else {
                // With neither a current year nor a plate number, this returns before setLicense
                // or collapse touch the holder.
                return null
            }
        } else {
            holder.setLicense(license)
            // A recycled row may still be unfolded with another scooter's inspection details.
            holder.expandableLayout.collapse(false)
        }
        return inspectionData
    }

    override fun onBindViewHolder(holder: ScooterViewHolder, position: Int) {
        cursor.moveToPosition(position)
        val scooter = CursorUtils.getStringValue(cursor, "scooter")
        val category = CursorUtils.getStringValue(cursor, "category")
        BaseActivity.bindCategoryView(holder.scooterName, holder.scooterImage, scooter, category)

        // A gas_station value of "battery" marks the scooter as electric; this only changes the
        // consumption icon.
        val isElectric = "battery" == CursorUtils.getStringValue(cursor, "gas_station")
        // This runs before the listeners are set, so the tap handler captures this row's
        // inspection data.
        val inspectionData = bindInspection(holder)
        bindSummary(holder, scooter, isElectric)

        holder.settingsButton.setOnClickListener { onButtonClick(position, it) }
        holder.itemView.setOnClickListener { onItemClick(inspectionData, holder, position, it) }
        holder.itemView.setOnLongClickListener { onItemLongClick(position, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScooterViewHolder {
        return ScooterViewHolder(parent)
    }

    /**
     * Fetches the inspection map again and rebinds every row, which also reruns both summary
     * queries per row.
     */
    fun refreshData() {
        inspectionMap = InspectionDataDoc.getInstance().inspectionDataMap
        notifyDataSetChanged()
    }
}
