/*
 * Each instance maps to one maintain_table row; a null id lets Room generate the key, and
 * reminderKm and categoryUuid use the columns reminder_km and category_uuid.
 */
package app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "maintain_table")
data class MaintenanceData(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Int? = null,
    var dollar: Int? = 0,
    var category: String? = "",
    var km: Float? = 0f,
    var brand: String? = "",
    var date: String? = "",
    var reminder: Int? = 0,
    @ColumnInfo(name = "reminder_km")
    var reminderKm: Float? = 0F,
    var scooter: String? = "",
    var note: String? = "",
    @ColumnInfo(name = "category_uuid")
    var categoryUuid: String? = ""
)
