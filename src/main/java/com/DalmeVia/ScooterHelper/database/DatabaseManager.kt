/*
 * Defines the app's Room database at schema version 12 over four entity tables and keeps one
 * shared instance of it. getOrCreateInstance builds the database lazily at the path given by
 * BaseBackupFragment.storage and registers the eleven migrations that carry a file from any
 * version between 1 and 11 up to 12. closeDatabase closes that instance and clears it, so the next
 * call opens the file again. Room runs the migrations in order from the file's stored version, so
 * each step relies on the columns left by the steps before it.
 */
package com.DalmeVia.ScooterHelper.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.CategoryDao
import app.data.CategoryData
import app.data.FuelDao
import app.data.FuelData
import app.data.MaintenanceDao
import app.data.MaintenanceData
import app.data.ScooterDao
import app.data.VehicleData
import app.ui.BaseBackupFragment
import com.DalmeVia.ScooterHelper.ScooterHelperApp
import java.io.IOException

@Database(
    entities = [
        MaintenanceData::class,
        FuelData::class,
        VehicleData::class,
        CategoryData::class],
    version = 12,
    exportSchema = false)
abstract class DatabaseManager : RoomDatabase() {
    abstract fun getMaintainDao(): MaintenanceDao?
    abstract fun getFuelDao(): FuelDao?
    abstract fun getScooterDao(): ScooterDao?
    abstract fun getCategoryDao(): CategoryDao?

    companion object {
        // Volatile so that a thread skipping the lock still sees an instance published by another
        // thread.
        @Volatile
        private var instance: DatabaseManager? = null
        
        // Room matches these by start and end version. If any step between the stored version and
        // 12 were absent, opening the database would fail.
        private val migration1To2 = Migration1To2()
        private val migration2To3 = Migration2To3()
        private val migration3To4 = Migration3To4()
        private val migration4To5 = Migration4To5()
        private val migration5To6 = Migration5To6()
        private val migration6To7 = Migration6To7()
        private val migration7To8 = Migration7To8()
        private val migration8To9 = Migration8To9()
        private val migration9To10 = Migration9To10()
        private val migration10To11 = Migration10To11()
        private val migration11To12 = Migration11To12()

        @Throws(IOException::class)
        fun closeDatabase() {
            if (instance?.isOpen == true) {
                instance?.close()
            }
            // The field is cleared even when the database was already closed, so the next
            // getOrCreateInstance always builds a fresh instance.
            instance = null
        }

        // The first read takes no lock; the lock is taken only while no instance exists.
        fun getOrCreateInstance(): DatabaseManager? {
            var inst = instance
            if (inst == null) {
                synchronized(this) {
                    // Checked again under the lock: another thread may have built it meanwhile.
                    inst = instance ?: Room.databaseBuilder(
                            ScooterHelperApp.instance,
                            DatabaseManager::class.java,
                            BaseBackupFragment.storage.getDatabaseFile().absolutePath
                    )
                            .addMigrations(
                                    migration1To2,
                                    migration2To3,
                                    migration3To4,
                                    migration4To5,
                                    migration5To6,
                                    migration6To7,
                                    migration7To8,
                                    migration8To9,
                                    migration9To10,
                                    migration10To11,
                                    migration11To12)
                            .build()
                    // Stored only after build() returns, so other threads see either null or a
                    // finished instance.
                    instance = inst
                }
            }
            return inst
        }
    }

    class Migration1To2 : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE maintain_table ADD COLUMN reminder INTEGER DEFAULT 0")
            database.execSQL("ALTER TABLE maintain_table ADD COLUMN reminder_km FLOAT DEFAULT 0")
        }
    }

    class Migration2To3 : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Existing rows get the literal 'scooter' as their vehicle name, which ties old
            // records to one default vehicle.
            database.execSQL("ALTER TABLE maintain_table ADD COLUMN scooter TEXT DEFAULT 'scooter'")
            database.execSQL("ALTER TABLE fuel_table ADD COLUMN scooter TEXT DEFAULT 'scooter'")
            // The version 3 shape: migrations 4, 6, 7 and 8 add category, fuel_type, gas_station and selected.
            database.execSQL("CREATE TABLE IF NOT EXISTS scooter_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,scooter TEXT,brand TEXT,license TEXT,product_date TEXT)")
        }
    }

    class Migration3To4 : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // ALTER cannot redefine existing columns, so category_table is rebuilt: create the new
            // shape, copy the rows, drop the old table, rename. The copy uses SELECT *, so the old
            // table must have exactly these three columns in this order.
            database.execSQL("CREATE TABLE IF NOT EXISTS temp_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,category TEXT,icon TEXT)")
            database.execSQL("INSERT INTO temp_table SELECT * FROM category_table")
            database.execSQL("DROP TABLE category_table")
            database.execSQL("ALTER TABLE temp_table RENAME TO category_table")
        }
    }

    class Migration4To5 : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE scooter_table ADD COLUMN category TEXT DEFAULT 'ic_scooter'")
        }
    }

    class Migration5To6 : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE maintain_table ADD COLUMN note TEXT")
            database.execSQL("ALTER TABLE fuel_table ADD COLUMN note TEXT")
        }
    }

    class Migration6To7 : Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            val sharedPreferences = ScooterHelperApp.instance.getSharedPreferences("Prefs", Context.MODE_PRIVATE)
            // The user's earlier fuel choice from the "Prefs" store becomes the column default, so
            // existing vehicles take it. When nothing is stored, the fixed default string is used.
            val fuelType = sharedPreferences.getString("FuelType", "98無鉛汽油")
            // Single quotes are doubled so the stored value stays inside the SQL literal
            val alterFuelType = "ALTER TABLE scooter_table ADD COLUMN fuel_type TEXT DEFAULT '${fuelType?.replace("'", "''")}'"
            database.execSQL(alterFuelType)
        }
    }

    class Migration7To8 : Migration(7, 8) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE scooter_table ADD COLUMN gas_station TEXT DEFAULT 'cpc'")
            database.execSQL("ALTER TABLE fuel_table ADD COLUMN volume FLOAT DEFAULT 0")
            database.execSQL("ALTER TABLE fuel_table ADD COLUMN discount FLOAT DEFAULT 0")
        }
    }

    class Migration8To9 : Migration(8, 9) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Stored as text, so existing rows read back the string 'false', not a number.
            database.execSQL("ALTER TABLE scooter_table ADD COLUMN selected TEXT DEFAULT 'false'")
        }
    }

    class Migration9To10 : Migration(9, 10) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE maintain_table ADD COLUMN category_uuid TEXT DEFAULT ''")
            database.execSQL("ALTER TABLE category_table ADD COLUMN category_uuid TEXT DEFAULT ''")
        }
    }

    class Migration10To11 : Migration(10, 11) {
        /**
         * Makes no change to the tables. Registering it still gives Room a path from 10 to 11 on
         * the way to 12.
         */
        override fun migrate(database: SupportSQLiteDatabase) {

        }
    }

    class Migration11To12 : Migration(11, 12) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Any leftover fuel_table_copy is dropped first, so the rename below cannot fail on a
            // name already taken.
            database.execSQL("DROP TABLE IF EXISTS fuel_table_copy")
            database.execSQL("ALTER TABLE fuel_table RENAME TO fuel_table_copy")
            database.execSQL("CREATE TABLE IF NOT EXISTS `fuel_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `dollar` INTEGER, `km` FLOAT, `liter` FLOAT, `category` TEXT, `date` TEXT, `scooter` TEXT, `note` TEXT, `volume` FLOAT, `discount` FLOAT)")
            // SELECT * copies by position, so the old table must hold these ten columns in this
            // order. The earlier steps appended scooter in step 3, note in step 6, and volume and
            // discount in step 8, all after _id through date.
            database.execSQL("INSERT INTO fuel_table SELECT * FROM fuel_table_copy")
            database.execSQL("DROP TABLE IF EXISTS fuel_table_copy")
        }
    }
}
