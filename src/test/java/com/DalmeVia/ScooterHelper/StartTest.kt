/*
 * Checks the first start: the home page, the seeded database and every drawer page. It also checks
 * that a later launch adds this device's id to the signed-in user's Firestore document while
 * keeping that document's other fields.
 */
package com.DalmeVia.ScooterHelper

import android.content.Intent
import app.database.ScooterDatabaseHelper
import app.util2.DeviceIdUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test fun startsAtHomeWithTheDefaultVehicleAndOpensEveryDrawerPage() {
        val main = AppDriver.start()
        assertTrue(AppDriver.texts(main).contains(main.getString(R.string.app_name)))
        val db = ScooterDatabaseHelper(main)
        // A fresh database holds 15 categories and one vehicle.
        assertEquals(15, db.queryCategories().count)
        assertEquals(1, db.queryScooters().count)
        val pages = listOf(R.id.nav_garage, R.id.nav_maintenance, R.id.nav_fuel, R.id.nav_report, R.id.nav_gas_station,
            R.id.nav_motor_station, R.id.nav_inspection_station, R.id.nav_category, R.id.nav_backup, R.id.nav_settings)
        val shown = pages.map { AppDriver.open(main, it); AppDriver.page(main).javaClass.simpleName }
        // The motor station and inspection station entries both open MotorStationMapFragment.
        assertEquals(listOf("ScooterListFragment", "MaintenanceFragment", "FuelFragment", "ReportFragment", "GasStationMapFragment",
            "MotorStationMapFragment", "MotorStationMapFragment", "CategoryListFragment", "BackupTabsFragment", "SettingsFragment"), shown)
    }

    @Test fun theAccountKeepsItsStoredFieldsWhenThisDeviceIdIsAdded() {
        val main = AppDriver.start()
        val user = FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid)
        // The document is written before the second launch, with productType 1 and an empty
        // deviceId.
        user.set(mapOf("productType" to 1, "deviceId" to ""))
        Robolectric.buildActivity(MainActivity::class.java, Intent(main, MainActivity::class.java)).setup(); AppDriver.settle()
        val doc = user.get().result
        // Firestore returns whole numbers as Long, hence 1L. productType keeps its value, while
        // deviceId becomes this device's id.
        assertEquals(1L to DeviceIdUtils.getDeviceId(main), doc["productType"] to doc["deviceId"])
    }
}
