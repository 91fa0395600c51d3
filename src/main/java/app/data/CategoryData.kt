package app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "category_table")
data class CategoryData(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Int? = null,
    var category: String? = "",
    var icon: String? = "",
    @ColumnInfo(name = "category_uuid")
    var categoryUuid: String? = ""
)
