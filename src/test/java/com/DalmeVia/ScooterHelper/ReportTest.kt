/*
 * Seeds fuel and maintenance rows for the selected vehicle and one row for another vehicle, then
 * opens the report page. `range` sets the date span through the two date pickers; the test then
 * reads the seven summary texts and the chart data. It checks which rows count inside a span, that
 * the page still works after it is left soon after a reload, and what an empty span shows.
 */
package com.DalmeVia.ScooterHelper

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import app.database.ScooterDatabaseHelper
import app.util.AppPrefs
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.PieEntry
import com.qualevo.ui.chart.PieChartEx
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReportTest {
    /**
     * Dates are yyyy-MM-dd strings; the month is lowered by one because the picker counts months
     * from zero, so month 02 becomes 1.
     */
    private fun range(main: MainActivity, from: String, to: String) = listOf(R.id.et_start_date to from, R.id.et_end_date to to).forEach { (id, d) ->
        main.findViewById<View>(id).performClick(); AppDriver.settle()
        val (y, m, day) = d.split("-").map { it.toInt() }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(y, m - 1, day) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.settle()
    }
    /**
     * Order: distance, max km, min km, fuel consumption, total cost, fuel cost, maintenance cost.
     */
    private fun shown(main: MainActivity) = listOf(R.id.txt_km, R.id.txt_km_max, R.id.txt_km_min, R.id.txt_fuel_consumption, R.id.txt_dollar,
        R.id.txt_fuel_dollar, R.id.txt_maintenance_dollar).map { main.findViewById<TextView>(it).text.toString() }
    private fun visible(main: MainActivity, vararg ids: Int) = ids.map { main.findViewById<View>(it).visibility == View.VISIBLE }

    @Test fun countsOnlyTheRecordsInsideTheChosenRange() {
        val main = AppDriver.start()
        ScooterDatabaseHelper(main).apply {
            val s = AppPrefs.selectedScooterName
            listOf(Triple(100, 900f, "2023-12-20"), Triple(120, 1000f, "2024-01-05"), Triple(150, 1100f, "2024-02-10"), Triple(90, 1300f, "2024-04-01"),
                Triple(80, 2400f, "2024-05-03"), Triple(85, 2600f, "2024-05-20"))
                .forEach { (dollar, km, date) -> insertFuelRecord(dollar, km, "95無鉛汽油", 30f, date, s, "", dollar / 30f, 0f) }
            insertMaintainRecord(500, "oil", "", 1050f, "", "2024-01-20", 0, 0f, s, "")
            insertMaintainRecord(700, "oil", "", 1250f, "", "2024-03-20", 0, 0f, s, "")
            // This row belongs to another vehicle and must not count, although its date lies
            // inside the first span.
            insertMaintainRecord(900, "oil", "", 1060f, "", "2024-01-21", 0, 0f, "other vehicle", "")
        }
        AppDriver.open(main, R.id.nav_report)
        range(main, "2024-01-01", "2024-02-29")
        // Inside the first span, fuel is 120 + 150 = 270 and maintenance is 500, since the 700 row
        // falls after the end; the total is 770. Km runs from 1000 to 1100, a distance of 100.
        assertEquals(listOf("100", "1100", "1000", "20", "$770", "$270", "$500"), shown(main))
        val pie = main.findViewById<PieChartEx>(R.id.pie_chart).data.dataSet
        // Pie entries come maintenance first, then fuel.
        assertEquals(listOf(500f, 270f), (0 until pie.entryCount).map { (pie.getEntryForIndex(it) as PieEntry).value })
        val line = main.findViewById<LineChart>(R.id.line_chart).data.dataSets[0]
        assertEquals(listOf(20f), (0 until line.entryCount).map { line.getEntryForIndex(it).y })
        // fuel only: the empty maintenance side takes no part in the km range
        range(main, "2024-05-01", "2024-05-31")
        // Only the two fuel rows fall in this span: 2600 - 2400 = 200.
        assertEquals(listOf("200", "2600", "2400"), shown(main).take(3))
        // leaving within half a second of a reload: the charts it still had to build are dropped
        main.findViewById<View>(R.id.et_start_date).performClick(); AppDriver.settle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The page is left and reopened straight after the start date is confirmed unchanged.
        AppDriver.open(main, R.id.nav_fuel)
        AppDriver.open(main, R.id.nav_report)
        // a range with no records: zeros, and the empty images instead of the charts
        range(main, "2022-01-01", "2022-12-31")
        assertEquals(listOf("0", "0", "0", "0", "$0", "$0", "$0"), shown(main))
        // Both charts are hidden and their placeholder images are shown.
        assertEquals(listOf(false, true, false, true), visible(main, R.id.line_chart, R.id.iv_line_chart, R.id.pie_chart, R.id.iv_pie_chart))
    }
}
