package com.DalmeVia.ScooterHelper

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.database.ScooterDatabaseHelper
import com.github.mikephil.charting.charts.LineChart
import com.qualevo.ui.chart.PieChartEx
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportTest {
    @Test fun explore() {
        val main = AppDriver.start()
        val db = ScooterDatabaseHelper(main)
        val s = "ScooterHelper"
        db.insertFuelRecord(100, 900f, "95無鉛汽油", 30f, "2023-12-20", s, "", 3.3f, 0f)
        db.insertFuelRecord(120, 1000f, "95無鉛汽油", 30f, "2024-01-05", s, "", 4f, 0f)
        db.insertFuelRecord(150, 1100f, "95無鉛汽油", 30f, "2024-02-10", s, "", 5f, 0f)
        db.insertFuelRecord(90, 1300f, "95無鉛汽油", 30f, "2024-04-01", s, "", 3f, 0f)
        db.insertMaintainRecord(500, "x", "850f5b52-0000-0000-0000-000000000002", 1050f, "", "2024-01-20", 0, 0f, s, "")
        db.insertMaintainRecord(700, "x", "850f5b52-0000-0000-0000-000000000002", 1250f, "", "2024-03-20", 0, 0f, s, "")
        AppDriver.open(main, R.id.nav_report)
        println("TEXTS0 " + AppDriver.texts(main))
        main.findViewById<EditText>(R.id.et_start_date).performClick(); AppDriver.settle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 0, 1) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); AppDriver.settle()
        main.findViewById<EditText>(R.id.et_end_date).performClick(); AppDriver.settle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 1, 29) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); AppDriver.settle()
        println("TEXTS1 " + AppDriver.texts(main))
        val pie = main.findViewById<PieChartEx>(R.id.pie_chart)
        println("PIE " + pie.visibility + " " + pie.data?.dataSet?.let { ds -> (0 until ds.entryCount).map { ds.getEntryForIndex(it).let { e -> (e as com.github.mikephil.charting.data.PieEntry).label + "=" + e.value } } })
        val line = main.findViewById<LineChart>(R.id.line_chart)
        println("LINE " + line.visibility + " " + line.data?.dataSets?.get(0)?.let { ds -> (0 until ds.entryCount).map { ds.getEntryForIndex(it).y } })
        println("AD " + main.findViewById<View>(R.id.native_ad).visibility)
        AppDriver.shot(main, "report")
    }
}
