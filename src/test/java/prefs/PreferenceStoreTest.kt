/*
 * Binds PreferenceStore to the file "Prefs", writes one value of each primitive kind plus an
 * InspectionDataDoc through its static setters, binds a new instance to the same file and reads
 * everything back; the final check reads "Prefs" through plain SharedPreferences.
 */
package prefs

import org.robolectric.RuntimeEnvironment
import com.DalmeVia.ScooterHelper.model.InspectionData
import com.DalmeVia.ScooterHelper.model.InspectionDataDoc
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceStoreTest {
    @Test
    fun keepsValuesAndObjectsAcrossNewInstance() {
        val context = RuntimeEnvironment.getApplication()
        PreferenceStore(context).setFileName("Prefs").apply()
        PreferenceStore.putString("s", "a"); PreferenceStore.putInt("i", 3); PreferenceStore.putLong("l", 4L)
        PreferenceStore.putFloat("f", 1.5f); PreferenceStore.putBoolean("b", true)
        PreferenceStore.putObject("inspection_data", InspectionDataDoc().apply { inspectionDataMap["k"] = InspectionData("ABC-123", "", "", "", "", "", "", "", "", "", "", "", "", "", "") })
        PreferenceStore(context).setFileName("Prefs").apply()
        // Expected types must match exactly, 4L as Long and 1.5f as Float, since list equality
        // uses equals; "none" was never written, so its default 7 comes back.
        assertEquals(listOf("a", 3, 4L, 1.5f, true, 7), listOf(PreferenceStore.getString("s"), PreferenceStore.getInt("i"),
            PreferenceStore.getLong("l"), PreferenceStore.getFloat("f"), PreferenceStore.getBoolean("b"), PreferenceStore.getInt("none", 7)))
        assertEquals(setOf("k"), InspectionDataDoc.getInstance().inspectionDataMap.keys)
        assertEquals("a", context.getSharedPreferences("Prefs", 0).getString("s", null))
    }
}
