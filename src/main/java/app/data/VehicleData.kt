/*
 * Each instance maps to one scooter_table row; a null id lets Room generate the key, and
 * productDate, gasType and gasStation use snake_case columns, with gasType stored as fuel_type.
 */
package app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "scooter_table")
data class VehicleData(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Int? = null,
    var scooter: String? = "",
    var brand: String? = "",
    var license: String? = "",
    @ColumnInfo(name = "product_date")
    var productDate: String? = "",
    var category: String? = "",
    @ColumnInfo(name = "fuel_type")
    var gasType: String? = "",
    @ColumnInfo(name = "gas_station")
    var gasStation: String? = "",
    var selected: String? = ""
)
