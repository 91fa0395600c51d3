/*
 * Reads and writes category_table rows through Room; each call runs synchronously on the calling
 * thread.
 */
package app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface CategoryDao {
    @Insert
    fun insertCategory(data: CategoryData)

    @Insert
    fun insertAll(data: List<CategoryData>)

    @Update
    fun updateCategory(data: CategoryData)

    @Delete
    fun deleteAll(data: List<CategoryData>)

    @Delete
    fun deleteCategory(data: CategoryData)

    /**
     * Sorts by generated key descending, so the most recently inserted category comes first.
     */
    @Query("SELECT * FROM category_table ORDER BY _id DESC")
    fun getAll(): List<CategoryData>
}
