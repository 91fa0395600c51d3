/*
 * Shows a report for a chosen date range: a summary of distance, consumption and costs, a line
 * chart of consumption per fuel record, and a pie chart of maintenance versus fuel cost. The two
 * date cards open a DatePickerFragment, and its result comes back through onActivityResult, which
 * saves the date to PreferenceStore and asks the view model for fresh data. Each emission of
 * reportLiveData first runs updateSummary, which fills the cost fields, and then renderCharts,
 * whose pie chart reads those fields, so this order must hold. The selected scooter's category
 * switches labels and icons between fuel and battery wording.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.binding.ReportBinding
import app.data.FuelData
import app.data.MaintenanceData
import app.dialog.DatePickerFragment
import app.util.formatPriceWithUnit
import app.util2.DisplayUtils
import app.util2.PreferenceStore
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.ui.MainActivity
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/**
 * Holds the last computed costs in fields so that the pie chart, built after the summary, can
 * reuse them without summing again.
 */
class ExpenseChartFragment : BaseFragment() {
    private lateinit var binding: ReportBinding
    private lateinit var mActivity: MainActivity
    /**
     * X-axis labels for the line chart, cleared and rebuilt on each updateLineChart call and read
     * by the axis formatter.
     */
    private val dateLabels = ArrayList<String>()
    private var maintenanceCost: Float = 0f
    private var fuelCost: Float = 0f

    /**
     * Popup shown over a tapped line-chart point that displays the point's consumption value.
     */
    private class FuelChartMarkerView(context: Context, layoutResource: Int) :
        MarkerView(context, layoutResource) {
        private val contentText: TextView = findViewById(R.id.tvContent)
        /**
         * Moves the popup left by half its width and up by its full height, so it sits centred
         * directly above the point.
         */
        override fun getOffset(): MPPointF {
            return MPPointF(-(width / 2f), (-height).toFloat())
        }

        @SuppressLint("SetTextI18n")
        override fun refreshContent(e: Entry, highlight: Highlight) {
            contentText.text = e.y.toString()
            super.refreshContent(e, highlight)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ReportBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The activity is stored in a lateinit field that the chart and summary code use for colours
     * and drawables, so without an activity nothing is set up and the main page is shown instead.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val act = getActivityOrNull()
        if (act == null) {
            showMainPage()
            return
        }
        mActivity = act
        // Runs before applyDateFilter because that method reads the date text views that
        // setupViews fills from preferences, and the observer must exist before data is loaded.
        setupViews()
        applyDateFilter()
    }

    /**
     * Fills both date fields from saved preferences, wires each date card to its own picker
     * request code, and subscribes to report data for the lifetime of the view.
     */
    private fun setupViews() {
        setHeaderTitle(R.string.menu_report)
        binding.txtStartDate.text = PreferenceStore.instance.reportStartDate
        binding.cardStartDate.setOnClickListener {
            fragmentManager?.let {
                val datePickerDialog = DatePickerFragment.newInstance(
                    DATE_TYPE,
                    binding.txtStartDate.text.toString()
                )
                // The request code is how onActivityResult tells a start date from an end date
                // when the picker returns.
                datePickerDialog.setTargetFragment(this, DATE_PICKER_DIALOG_START_DATE_REQUEST_CODE)
                datePickerDialog.show(it, DatePickerFragment::class.java.name)
            }
        }
        binding.txtEndDate.text = PreferenceStore.instance.reportEndDate
        binding.cardEndDate.setOnClickListener {
            fragmentManager?.let {
                val datePickerDialog = DatePickerFragment.newInstance(
                    DATE_TYPE,
                    binding.txtEndDate.text.toString()
                )
                datePickerDialog.setTargetFragment(this, DATE_PICKER_DIALOG_END_DATE_REQUEST_CODE)
                datePickerDialog.show(it, DatePickerFragment::class.java.name)
            }
        }
        // The pair holds maintenance records first and fuel records second; the fuel list feeds
        // both the summary and the line chart.
        viewModel.reportLiveData.observe(viewLifecycleOwner) {
            updateSummary(it.first, it.second)
            renderCharts(it.second)
        }

        // An empty scooter name skips the lookup, and a name matching no category leaves the
        // layout's default wording in place.
        PreferenceStore.instance.selectedScooterName.takeIf { it.isNotEmpty() }?.let { key ->
            viewModel.categoryItems().firstOrNull { it.key == key }?.let { category ->
                updateCategoryUi(category.gasStation)
            }
        }
    }

    /**
     * Passes the dates exactly as shown in the text views, so whatever was last saved or picked is
     * what the view model filters on.
     */
    private fun applyDateFilter() {
        val start = binding.txtStartDate.text.toString()
        val end = binding.txtEndDate.text.toString()
        viewModel.loadReportData(start, end)
    }

    private fun renderCharts(sortedFuel: List<FuelData>) {
        setupLineChart(sortedFuel)
        setupPieChart()

        // Runs after setupPieChart because it edits the fuel entry of the pie data that call just
        // built.
        PreferenceStore.instance.selectedScooterName.takeIf { it.isNotEmpty() }?.let { key ->
            viewModel.categoryItems().firstOrNull { it.key == key }?.let { category ->
                updatePieEntryForCategory(category.gasStation)
            }
        }
    }

    /**
     * Sums costs of both lists, tracks the smallest and largest odometer readings in each, and
     * sums fuel volumes for the average consumption; null cost, km or volume counts as 0.
     */
    private fun updateSummary(
        sortedMaintenance: List<MaintenanceData>,
        sortedFuel: List<FuelData>
    ) {
        maintenanceCost = 0f
        fuelCost = 0f
        var maxKmFromMaintenance = Float.MIN_VALUE
        var maxKmFromFuel = Float.MIN_VALUE
        var minKmFromMaintenance = Float.MAX_VALUE
        var minKmFromFuel = Float.MAX_VALUE
        var volumes = 0f
        val formula = PreferenceStore.instance.formula
        val size = sortedFuel.size
        sortedMaintenance.forEach {
            maintenanceCost += it.dollar ?: 0
            val km = it.km ?: 0f
            if (km > maxKmFromMaintenance) {
                maxKmFromMaintenance = km
            }

            if (km < minKmFromMaintenance) {
                minKmFromMaintenance = km
            }
        }

        sortedFuel.forEachIndexed { i, v ->
            fuelCost += v.dollar ?: 0
            val km = v.km ?: 0f
            if (km > maxKmFromFuel) {
                maxKmFromFuel = km
            }

            if (km < minKmFromFuel) {
                minKmFromFuel = km
            }

            // One end of the fuel list is left out of the volume sum: the last record when formula
            // is 0, the first otherwise. With km 300, 200, 100 and volumes 5, 4, 3 and formula 0,
            // volumes is 5 + 4 = 9.
            if (i == if (formula == 0) size - 1 else 0) return@forEachIndexed
            volumes += v.volume ?: 0f
        }

        val fuelMaxKm = if (maxKmFromFuel < 0) 0f else maxKmFromFuel
        val maintenanceMaxKm = if (maxKmFromMaintenance < 0) 0f else maxKmFromMaintenance
        // An empty list leaves the minimum at Float.MAX_VALUE, so it drops out of the merge below.
        val fuelMinKm = if (minKmFromFuel < 0) 0f else minKmFromFuel
        val maintenanceMinKm = if (minKmFromMaintenance < 0) 0f else minKmFromMaintenance
        val totalDollar = maintenanceCost + fuelCost
        
        // 計算油耗：至少兩筆燃油數據時才計算，否則為0
        val fuelEconomy = if (size > 1) DisplayUtils.formatDisplayFloat((fuelMaxKm - fuelMinKm) / volumes) else "0"
        
        // 計算行駛里程：使用綜合的最大最小里程值
        val finalMaxKm = maintenanceMaxKm.coerceAtLeast(fuelMaxKm)
        // The distance covers both lists: the largest reading of either minus the smallest of
        // either. With both lists empty the minimum is still Float.MAX_VALUE and is shown as 0.
        val finalMinKm = maintenanceMinKm.coerceAtMost(fuelMinKm).let { if (it >= Float.MAX_VALUE) 0f else it }

        // With maintenance readings 50 to 250 and fuel readings 100 to 300, the distance shown is
        // 300 - 50 = 250.
        binding.txtKm.text = DisplayUtils.formatDisplayFloat(finalMaxKm - finalMinKm)
        binding.txtKmMax.text = DisplayUtils.formatDisplayFloat(finalMaxKm)
        binding.txtKmMin.text = DisplayUtils.formatDisplayFloat(finalMinKm)
        binding.txtFuelConsumption.text = fuelEconomy
        // The total is maintenance plus fuel, each formatted with the currency unit from the
        // activity context.
        binding.txtDollar.text = formatPriceWithUnit(totalDollar, mActivity)
        binding.txtFuelDollar.text = formatPriceWithUnit(fuelCost, mActivity)
        binding.txtMaintenanceDollar.text = formatPriceWithUnit(maintenanceCost, mActivity)
    }

    /**
     * Sets static chart styling, the marker and the axis formatter, then hands the data to
     * updateLineChart.
     */
    private fun setupLineChart(sortedFuel: List<FuelData>) {
        binding.lineChart.let {
            it.setDrawBorders(false)
            it.description.isEnabled = false
            it.marker = FuelChartMarkerView(mActivity, R.layout.view_fuel_chart_marker)
            it.setTouchEnabled(true)
            it.isDragEnabled = true
            it.setScaleEnabled(true)
            it.setPinchZoom(false)
            it.setDrawGridBackground(false)
            it.legend.isEnabled = false
            it.xAxis.let { xAxis ->
                xAxis.axisLineColor = Color.LTGRAY
                xAxis.setLabelCount(6, false)
                xAxis.position = XAxis.XAxisPosition.BOTTOM
                xAxis.textSize = 12f
                xAxis.textColor = ContextCompat.getColor(mActivity, R.color.chartTextColor)
                xAxis.valueFormatter = object : ValueFormatter() {
                    override fun getAxisLabel(value: Float, axis: AxisBase): String {
                        // The modulo keeps any x value inside the label list, and an empty list
                        // yields blank labels.
                        return if (dateLabels.size > 0) dateLabels[value.toInt() % dateLabels.size] else ""
                    }
                }
            }
            val transparent = ContextCompat.getColor(mActivity, R.color.transparent)
            it.axisRight.let { yAxis ->
                yAxis.setDrawLabels(true)
                yAxis.gridColor = Color.LTGRAY
                // Right and left axis labels are drawn in the transparent colour, so grid lines
                // show while their numbers stay hidden.
                yAxis.textColor = transparent
            }
            it.axisLeft.let { yAxis ->
                yAxis.setDrawLabels(true)
                yAxis.gridColor = Color.LTGRAY
                yAxis.textColor = transparent
            }
        }
        updateLineChart(sortedFuel)
    }

    /**
     * Builds one point per fuel record with a date: each record's distance is its km minus the
     * next record's km. With km 300, 200, 100 and volumes 5, 4, 3 and formula 0, the values are
     * 100/5 = 20, 100/4 = 25 and 0 for the last record; other formulas divide by the next record's
     * volume, giving 25 and 33.33 for the first two.
     */
    private fun updateLineChart(sortedFuel: List<FuelData>) {
        val formula = PreferenceStore.instance.formula
        dateLabels.clear()
        val lineEntries =
            ArrayList<Entry>()
        sortedFuel.forEachIndexed { i, value ->
            value.date?.let { date ->
                dateLabels.add(date.substring(5))
                val km = value.km ?: 0f
                val volume = value.volume ?: 0f
                // 最後一筆沒有下一筆可比較，里程差視為0
                val distance: Float
                val prevVolume = if (i == sortedFuel.size - 1) {
                    distance = 0f
                    0f
                } else {
                    distance = km - (sortedFuel[i + 1].km ?: 0f)
                    sortedFuel[i + 1].volume ?: 0f
                }
                val fuelConsumption = distance /
                        if (formula == 0) volume else prevVolume
                // The first record in the list is plotted at the highest x and the last at 0; the
                // value is rounded to two decimals through Math.round on value times 100.
                lineEntries.add(
                    Entry(
                        (sortedFuel.size - 1 - i).toFloat(),
                        (Math.round(fuelConsumption * 100f) / 100f)
                    )
                )
            }
        }
        dateLabels.sort()
        // With no dated records the chart is hidden and the placeholder image shown instead.
        if (dateLabels.size == 0) {
            binding.lineChart.visibility = View.GONE
            binding.ivLineChart.visibility = View.VISIBLE
        } else {
            binding.lineChart.visibility = View.VISIBLE
            binding.ivLineChart.visibility = View.GONE

            val color = ContextCompat.getColor(mActivity, R.color.blue)

            val lineDataSet = LineDataSet(
                lineEntries.toList(),
                ExpenseChartFragment::class.java.name
            ).let {
                it.setCircleColor(color)
                it.circleRadius = 5f
                it.circleHoleColor = Color.WHITE
                it.circleHoleRadius = 3f
                it.color = color
                it.cubicIntensity = 0.2f
                it.setDrawFilled(true)
                it.setDrawHighlightIndicators(false)
                it.setDrawValues(false)
                it.fillAlpha = 100
                it.fillDrawable = ContextCompat.getDrawable(
                    mActivity,
                    R.drawable.chart_background
                )
                it.highLightColor = Color.CYAN
                it.lineWidth = 0f
                it.mode = LineDataSet.Mode.CUBIC_BEZIER
                it.valueTextSize = 16f
                it
            }
            binding.lineChart.let {
                it.data = LineData(lineDataSet)
                it.animateY(600)
            }
        }
    }

    /**
     * Sets up styling, rotation and the entry animation, then builds the data from the cost fields
     * filled by updateSummary.
     */
    private fun setupPieChart() {
        binding.pieChart.let {
            // Together with the PercentFormatter below, slices show shares of the total, so costs
            // of 30 and 70 read as 30% and 70%.
            it.setUsePercentValues(true)
            it.description.isEnabled = false
            it.legend.isEnabled = false

            it.dragDecelerationFrictionCoef = 0.95f

            it.setTransparentCircleColor(Color.WHITE)
            it.setTransparentCircleAlpha(110)

            it.transparentCircleRadius = 60f

            it.setDrawCenterText(false)

            it.rotationAngle = 0f

            it.isRotationEnabled = true
            it.isHighlightPerTapEnabled = true

            it.setHoleColor(Color.TRANSPARENT)
            it.animateY(1400, Easing.EaseInOutQuad)
            it.setEntryLabelColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.chartTextColor
                )
            )
            it.setEntryLabelTextSize(12f)
        }
        updatePieChart()
    }

    private fun updatePieChart() {
        // When both costs are zero there is nothing to divide, so the placeholder image replaces
        // the chart.
        if (maintenanceCost == 0f && fuelCost == 0f) {
            binding.pieChart.visibility = View.GONE
            binding.ivPieChart.visibility = View.VISIBLE
        } else {
            binding.pieChart.visibility = View.VISIBLE
            binding.ivPieChart.visibility = View.GONE
            // Maintenance is added first and fuel second; the colour list below follows that order
            // and updatePieEntryForCategory relies on fuel being at index 1.
            val pieEntries = ArrayList<PieEntry>()
            pieEntries.add(
                PieEntry(
                    maintenanceCost,
                    getString(R.string.maintenance_dollar),
                    ContextCompat.getDrawable(mActivity, R.drawable.ic_menu_maintenance)
                )
            )
            pieEntries.add(
                PieEntry(
                    fuelCost,
                    getString(R.string.fuel_dollar),
                    ContextCompat.getDrawable(mActivity, R.drawable.ic_menu_fuel)
                )
            )
            val dataSet = PieDataSet(pieEntries, getString(R.string.expense_pie_chart)).let {
                it.setDrawIcons(true)
                it.sliceSpace = 3f
                it.iconsOffset = MPPointF(0f, 40f)
                it.selectionShift = 8f
                it.colors = ArrayList<Int>().let { colors ->
                    colors.add(ContextCompat.getColor(mActivity, R.color.blue))
                    colors.add(ContextCompat.getColor(mActivity, R.color.green))
                    colors
                }
                it
            }

            binding.pieChart.let {
                val data = PieData(dataSet).let { data ->
                    data.setValueFormatter(PercentFormatter())
                    data.setValueTextSize(12f)
                    data.setValueTextColor(
                        ContextCompat.getColor(
                            mActivity,
                            R.color.chartTextColor
                        )
                    )
                    data
                }
                it.data = data
                // Clears any slice left selected from earlier data before redrawing.
                it.highlightValues(null)
                it.invalidate()
            }
        }
    }

    /**
     * Changes only the label and icon of the second slice, so its value stays and battery
     * categories read as electricity cost; it returns without change when the chart has no data
     * set or no entry at index 1.
     */
    private fun updatePieEntryForCategory(gasStationType: String?) {
        val dataset = binding.pieChart.data?.dataSet
        val fuelEntry = dataset?.getEntryForIndex(1) as PieEntry? ?: return
        if ("battery" == gasStationType) {
            fuelEntry.label = getString(R.string.electricity_dollar)
            fuelEntry.icon = ContextCompat.getDrawable(mActivity, R.drawable.ic_menu_electricity)
        } else {
            fuelEntry.label = getString(R.string.fuel_dollar)
            fuelEntry.icon = ContextCompat.getDrawable(mActivity, R.drawable.ic_menu_fuel)
        }
    }

    /**
     * Only the exact string battery selects the energy wording and icon; any other value,
     * including null, uses the fuel wording.
     */
    private fun updateCategoryUi(gasStationType: String?) {
        val isBattery = "battery" == gasStationType
        if (isBattery) {
            binding.ivFuelConsumption.setImageResource(R.drawable.ic_battery)
            binding.txtFuelConsumptionTitle.setText(R.string.energy_consumption)
            binding.txtFuelConsumptionUnit.setText(R.string.kmpah)
            binding.txtFuelDollarTitle.setText(R.string.electricity_dollar)
            binding.txtFuelConsumptionChart.setText(R.string.energy_consumption_line_chart)
        } else {
            binding.ivFuelConsumption.setImageResource(R.drawable.ic_cat_gas_station)
            binding.txtFuelConsumptionTitle.setText(R.string.fuel_consumption)
            binding.txtFuelConsumptionUnit.setText(R.string.kmpl)
            binding.txtFuelDollarTitle.setText(R.string.fuel_dollar)
            binding.txtFuelConsumptionChart.setText(R.string.fuel_consumption_line_chart)
        }
    }

    /**
     * Ignores a missing or empty date and any unknown request code; otherwise the new date is
     * saved, shown, and used to reload the report.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val date = data?.getStringExtra("DATE_PICKER_DIALOG_INTENT_KEY")
        if (date.isNullOrEmpty()) return
        when (requestCode) {
            DATE_PICKER_DIALOG_START_DATE_REQUEST_CODE -> {
                PreferenceStore.instance.reportStartDate = date
                binding.txtStartDate.text = date
                applyDateFilter()
            }

            DATE_PICKER_DIALOG_END_DATE_REQUEST_CODE -> {
                PreferenceStore.instance.reportEndDate = date
                binding.txtEndDate.text = date
                applyDateFilter()
            }
        }
    }

    /**
     * The two request codes only need to differ from each other so the returned date reaches the
     * right field.
     */
    companion object {
        private const val DATE_TYPE = 1
        private const val DATE_PICKER_DIALOG_START_DATE_REQUEST_CODE = 5001
        private const val DATE_PICKER_DIALOG_END_DATE_REQUEST_CODE = 5002
    }
}
