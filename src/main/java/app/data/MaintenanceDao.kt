/*
 * Room DAO for maintain_table with the same queries as the fuel DAO plus a lookup by category
 * name; updates and deletes find rows by _id.
 */
package app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface MaintenanceDao {
    @Insert
    fun insertMaintenance(data: MaintenanceData)

    @Update
    fun updateMaintenance(data: MaintenanceData)

    @Delete
    fun deleteMaintenance(data: MaintenanceData)

    @Query("SELECT * FROM maintain_table ORDER BY date DESC, _id DESC")
    fun getAll(): List<MaintenanceData>

    @Query("SELECT * FROM maintain_table WHERE scooter = :vehicleName ORDER BY date DESC, _id DESC")
    fun get(vehicleName: String): List<MaintenanceData>

    /**
     * Both dates are inclusive and compared as text, so stored dates must sort in calendar order.
     */
    @Query("SELECT * FROM maintain_table WHERE scooter = :vehicleName AND (date BETWEEN :fromDate AND :toDate) ORDER BY date DESC, _id DESC")
    fun queryByScooterBetweenDates(
        vehicleName: String,
        fromDate: String,
        toDate: String
    ): List<MaintenanceData>

    /**
     * Matches the category text, not category_uuid, across every vehicle.
     */
    @Query("SELECT * FROM maintain_table WHERE category = :categoryName ORDER BY date DESC, _id DESC")
    fun queryByCategory(categoryName: String): List<MaintenanceData>
}
