package com.DalmeVia.ScooterHelper

import app.database.ScooterDatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test fun startsAtHomeWithTheDefaultVehicleAndOpensEveryDrawerPage() {
        val main = AppDriver.start()
        assertTrue(AppDriver.texts(main).contains(main.getString(R.string.app_name)))
        val db = ScooterDatabaseHelper(main)
        assertEquals(15, db.queryCategories().count)
        assertEquals(1, db.queryScooters().count)
        val pages = listOf(R.id.nav_garage, R.id.nav_maintenance, R.id.nav_fuel, R.id.nav_report, R.id.nav_gas_station,
            R.id.nav_motor_station, R.id.nav_inspection_station, R.id.nav_category, R.id.nav_backup, R.id.nav_settings)
        val shown = pages.map { AppDriver.open(main, it); AppDriver.page(main).javaClass.simpleName }
        assertEquals(listOf("ScooterListFragment", "MaintenanceFragment", "FuelFragment", "ReportFragment", "GasStationMapFragment",
            "MotorStationMapFragment", "MotorStationMapFragment", "CategoryListFragment", "BackupFragment2", "SettingsFragment"), shown)
    }
}
