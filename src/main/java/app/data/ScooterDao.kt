/*
 * Room DAO for scooter_table, holding VehicleData rows; updates and deletes find rows by _id.
 */
package app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ScooterDao {
    @Insert
    fun insertVehicle(data: VehicleData)

    @Update
    fun updateVehicle(data: VehicleData)

    @Delete
    fun deleteVehicle(data: VehicleData)

    /**
     * Orders by the selected text descending, then newest _id.
     */
    @Query("SELECT * FROM scooter_table ORDER BY selected DESC, _id DESC")
    fun getAll(): List<VehicleData>
}
