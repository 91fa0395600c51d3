/*
 * Each instance maps to one fuel_table row; a null id lets Room assign the key, and other columns
 * take the property names.
 */
package app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "fuel_table")
data class FuelData(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Int? = null,
    var dollar: Int? = 0,
    var km: Float? = 0F,
    var liter: Float? = 0F,
    var category: String? = "",
    var date: String? = "",
    var scooter: String? = "",
    var note: String? = "",
    var volume: Float? = 0F,
    var discount: Float? = 0F
)
