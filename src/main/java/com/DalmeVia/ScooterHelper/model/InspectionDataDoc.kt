package com.DalmeVia.ScooterHelper.model

import prefs.PreferenceStore
import java.util.HashMap

class InspectionDataDoc {
    /**
     * Starts empty, so a document that was not stored holds no entries.
     */
    var inspectionDataMap = HashMap<String, InspectionData>()

    companion object {
        // Loads the stored "inspection_data" document, or a new empty one if none is stored
        @JvmStatic
        fun getInstance(): InspectionDataDoc {
            return PreferenceStore.getObject(
                "inspection_data",
                InspectionDataDoc::class.java
            ) ?: InspectionDataDoc()
        }
    }
}
