/*
 * Checks ScooterDatabaseHelper on Robolectric in two ways. A fresh database must get its default
 * categories and one selected scooter. A version-1 file built by hand must upgrade to version 10
 * with its rows kept and the newer columns added.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import app.util.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScooterDatabaseHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Reads column 0 of the first row, which a COUNT(*) query always has. use closes the cursor.
     */
    private fun count(helper: ScooterDatabaseHelper, sql: String) =
        helper.readableDatabase.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun createsTablesWithDefaults() {
        val helper = ScooterDatabaseHelper(context)
        helper.insertDefaultCategories()
        helper.addDefaultScooter(context)
        // The fifteen default categories are recognised by the shared uuid prefix in the LIKE
        // pattern.
        assertEquals(15, count(helper, "SELECT COUNT(*) FROM category_table WHERE category_uuid LIKE '850f5b52-%'"))
        // selected is stored as the text 'true', and exactly one scooter has it.
        assertEquals(1, count(helper, "SELECT COUNT(*) FROM scooter_table WHERE selected='true'"))
        assertEquals(AppPrefs.selectedScooterName, helper.queryScooters().use { it.moveToFirst(); it.getString(it.getColumnIndexOrThrow("scooter")) })
    }

    @Test
    fun upgradesVersion1() {
        // Writes the old schema under the file name the helper opens. mkdirs is needed because the
        // databases folder may not exist yet. Setting version to 1 makes the helper upgrade from 1
        // when it opens the file.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("scooter_helper_database").apply { parentFile!!.mkdirs() }, null).use { db ->
            db.execSQL("CREATE TABLE maintain_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,dollar INTEGER,category TEXT,km FLOAT,brand TEXT,date TEXT)")
            db.execSQL("CREATE TABLE fuel_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,dollar INTEGER,km FLOAT,liter FLOAT,category TEXT,date TEXT)")
            db.execSQL("CREATE TABLE category_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,category TEXT,icon TEXT)")
            db.execSQL("INSERT INTO fuel_table(dollar,km,liter,category,date) VALUES(100,12.5,3.2,'95','2020-01-02')")
            db.execSQL("INSERT INTO category_table(category,icon) VALUES('oil','ic_cat_oil')")
            db.version = 1
        }
        val helper = ScooterDatabaseHelper(context)
        assertEquals(10, helper.readableDatabase.version)
        // The old fuel row survives with the new columns filled: scooter 'scooter', discount 0,
        // note null.
        assertEquals(1, count(helper, "SELECT COUNT(*) FROM fuel_table WHERE dollar=100 AND scooter='scooter' AND discount=0 AND note IS NULL"))
        assertEquals(1, count(helper, "SELECT COUNT(*) FROM category_table WHERE icon='ic_cat_oil' AND category_uuid=''"))
        // A count of 0 still proves the new columns exist, since SQLite rejects a query naming an
        // unknown column.
        assertEquals(0, count(helper, "SELECT COUNT(*) FROM maintain_table WHERE reminder=0 AND category_uuid='' AND scooter='x'"))
        // Likewise this only proves scooter_table was created with these columns.
        assertEquals(0, count(helper, "SELECT COUNT(*) FROM scooter_table WHERE category='' AND fuel_type='' AND gas_station='' AND selected=''"))
    }
}
