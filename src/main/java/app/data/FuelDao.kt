/*
 * Room DAO for fuel_table; updates and deletes find rows by the _id primary key.
 */
package app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface FuelDao {
    @Insert
    fun insertFuel(data: FuelData)

    @Update
    fun updateFuel(data: FuelData)

    @Delete
    fun deleteFuel(data: FuelData)

    /**
     * Rows with the same date fall back to newest _id first.
     */
    @Query("SELECT * FROM fuel_table ORDER BY date DESC, _id DESC")
    fun getAll(): List<FuelData>

    @Query("SELECT * FROM fuel_table WHERE scooter = :vehicleName ORDER BY date DESC, _id DESC")
    fun get(vehicleName: String): List<FuelData>

    /**
     * BETWEEN includes both bounds and compares dates as text, so ranges hold only if stored dates
     * sort in calendar order.
     */
    @Query("SELECT * FROM fuel_table WHERE scooter = :vehicleName AND (date BETWEEN :fromDate AND :toDate) ORDER BY date DESC, _id DESC")
    fun queryByScooterBetweenDates(
        vehicleName: String,
        fromDate: String,
        toDate: String
    ): List<FuelData>
}
