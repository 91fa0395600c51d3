/*
 * Drives the category screens of the running app through Robolectric and checks both what the grid
 * shows and what category_table holds. The private helpers find cells by adapter position on the
 * current page, tap them and let AppDriver run pending work. They read the database through a
 * fresh ScooterDatabaseHelper, so each check sees rows the app has already written. The first test
 * is one long sequence in which each step starts from the state the previous step left, and the
 * second rebuilds the activity in the middle of an edit.
 */
package com.DalmeVia.ScooterHelper

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.database.ScooterDatabaseHelper
import com.DalmeVia.ScooterHelper.fragment.CategoryEditorFragment
import com.DalmeVia.ScooterHelper.fragment.CategoryReorderFragment
import com.woxthebox.draglistview.DragListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CategoryTest {
    private fun view(main: MainActivity) = AppDriver.page(main).requireView()
    /**
     * Only holders that are laid out have a position here, so a cell off screen makes the !!
     * throw.
     */
    private fun cell(main: MainActivity, i: Int) =
        view(main).findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * performClick only queues the resulting work; settle lets the navigation and redraw finish
     * before the next lookup.
     */
    private fun tap(main: MainActivity, i: Int) { cell(main, i).performClick(); AppDriver.settle() }
    /** The first three names the grid shows. */
    private fun grid(main: MainActivity) = (0 until 3).map { cell(main, it).findViewById<TextView>(R.id.txt_category).text.toString() }
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); AppDriver.settle()
    }
    /**
     * Each row becomes its columns joined by ":", so a two-column query gives strings like
     * "Tyre:ic_cat_wheel" and a count query gives a one-element list like ["16"]. Both the helper
     * and the cursor are closed by use.
     */
    private fun rows(main: MainActivity, sql: String) = ScooterDatabaseHelper(main).use { db -> db.readableDatabase.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(":") { c.getString(it) } else null }.toList() } }
    /**
     * Highest _id first, which the asserts show is also the grid's order.
     */
    private fun firstThree(main: MainActivity) = rows(main, "select category, icon from category_table order by _id desc limit 3")

    @Test fun createsReordersRenamesDeletesAndResetsCategories() {
        val main = AppDriver.start()
        AppDriver.open(main, R.id.nav_category)
        assertEquals(listOf("Tyre", "Light", "Gear oil"), grid(main))
        // New category with the third icon.
        view(main).findViewById<View>(R.id.fab).performClick(); AppDriver.settle()
        assertTrue(AppDriver.page(main) is CategoryEditorFragment)
        view(main).findViewById<EditText>(R.id.et_name).setText("Mirror")
        // In the editor, position 2 of its recycler is the third icon, which is stored as
        // ic_cat_washing below.
        tap(main, 2)
        AppDriver.menuTap(main, R.id.done)
        assertEquals(listOf("Mirror", "Tyre", "Light"), grid(main))
        assertEquals(listOf("Mirror:ic_cat_washing", "Tyre:ic_cat_wheel", "Light:ic_cat_light"), firstThree(main))
        AppDriver.shot(main, "categories")

        // Long press opens the reorder page; the drag moves "Mirror" to the third place and the order is kept.
        cell(main, 0).performLongClick(); AppDriver.settle()
        assertTrue(AppDriver.page(main) is CategoryReorderFragment)
        // Moving adapter item 0 to position 2 acts as a finished drag; done must then rewrite the
        // rows so that the _id order follows the new order.
        view(main).findViewById<DragListView>(R.id.drag_list_view).adapter.changeItemPosition(0, 2)
        AppDriver.menuTap(main, R.id.done)
        assertEquals(listOf("Tyre", "Light", "Mirror"), grid(main))
        assertEquals(listOf("Tyre:ic_cat_wheel", "Light:ic_cat_light", "Mirror:ic_cat_washing"), firstThree(main))

        // A rename follows into the maintenance records; a category in use is not deleted.
        ScooterDatabaseHelper(main).use { it.insertMaintainRecord(100, "Mirror", null, 500f, "", "2024-01-01", 0, 0f, "ScooterHelper", "") }
        tap(main, 2)
        view(main).findViewById<EditText>(R.id.et_name).setText("Mirrors")
        AppDriver.menuTap(main, R.id.done)
        assertEquals(listOf("Tyre", "Light", "Mirrors"), grid(main))
        assertEquals(listOf("Mirrors"), rows(main, "select category from maintain_table"))
        tap(main, 2)
        AppDriver.menuTap(main, R.id.trash); confirm()
        assertEquals(main.getString(R.string.delete_error_msg), ShadowToast.getTextOfLatestToast())
        // 15 defaults plus "Mirrors" make 16, so the refused delete left the table unchanged.
        assertEquals(listOf("16"), rows(main, "select count(*) from category_table"))

        // Reset brings back the 15 defaults; then delete one.
        AppDriver.open(main, R.id.nav_category)
        // Reset drops the renamed entry too, so the count falls back to 15, not 16.
        AppDriver.menuTap(main, R.id.reset); confirm()
        assertEquals(listOf("Tyre", "Light", "Gear oil"), grid(main))
        assertEquals(listOf("15"), rows(main, "select count(*) from category_table"))
        // Position 1 is "Light"; once it is deleted, the fourth default moves into the first
        // three.
        tap(main, 1)
        AppDriver.menuTap(main, R.id.trash); confirm()
        assertEquals(listOf("Tyre", "Gear oil", "Engine oil"), grid(main))
        assertEquals(listOf("0"), rows(main, "select count(*) from category_table where category = 'Light'"))
    }

    @Test fun anEditorTheSystemRebuildsStillRenamesItsCategory() {
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent(AppDriver.start(), MainActivity::class.java)).setup()
        var main = c.get()
        AppDriver.open(main, R.id.nav_category)
        tap(main, 1)
        view(main).findViewById<EditText>(R.id.et_name).setText("Lamp")
        // The activity is recreated after the name is typed but before saving, so the rebuilt
        // editor must still know which category it edits. A count of 15 shows the save renamed
        // that category instead of adding one.
        main = c.recreate().get(); AppDriver.settle()
        AppDriver.menuTap(main, R.id.done)
        assertEquals(listOf("Tyre", "Lamp", "Gear oil"), grid(main))
        assertEquals(listOf("15"), rows(main, "select count(*) from category_table"))
    }
}
