/*
 * Lets the user create or edit one scooter row and keeps the rest of the app in step with the
 * change. initViews opens the scooter cursor and fills the fields, either from the row at
 * recordPosition or from the first entry of each category list. It also wires four pickers, whose
 * dialog results come back through onActivityResult under request codes 111 and 1. The options
 * menu drives saveRecord and confirmDelete: saving validates the name and license, renames the
 * scooter in the maintain and fuel rows when editing, and writes the row, running
 * InspectionFetcher before the final refresh when a license is new. The cursor and database opened
 * in initViews are shared by every later step and closed in onDestroy.
 */
package com.DalmeVia.ScooterHelper.fragment

import app.adapter.ImageTextViewAdapter
import app.database.ScooterDatabaseHelper
import app.dialog.DatePickerFragment
import app.util.AppPrefs
import app.util2.BitmapUtils
import app.util.CursorUtils
import app.util2.DateUtils
import util.ImagePicker
import app.util.ToastHelper
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.DalmeVia.ScooterHelper.BaseActivity
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.DalmeVia.ScooterHelper.model.InspectionDataDoc
import quameza.InspectionFetcher
import android.widget.EditText
import android.widget.ImageView
import de.hdodenhof.circleimageview.CircleImageView
import prefs.PreferenceStore
import app.util.hideKeyboard

/**
 * Create or edit screen for one scooter row. The Factory methods put editing and recordPosition
 * in the arguments, which a fragment rebuilt by the system keeps, and initViews reads them.
 */
class ScooterDetailFragment : BaseFragment() {
    // <editor-fold defaultstate="collapsed" desc="Variable">
    private var cursor: Cursor? = null

    /**
     * Created in initViews. If initViews returned early this stays null, and every database?. call
     * below then does nothing.
     */
    private var database: ScooterDatabaseHelper? = null

    /**
     * Holds either an icon name taken from iconItems or, after a custom image is picked, the
     * Base64 text of its PNG bytes. The same string is saved as the category column and passed to
     * AppPrefs.setSelectedScooter.
     */
    private var icon: String? = null
    /**
     * Matches a key in gasStationItems, and the value "battery" hides the fuel-type picker.
     */
    private var gasStationKey: String? = null
    /**
     * Matches a key in fuelTypeItems, and is kept as "" while gasStationKey is "battery".
     */
    private var fuelTypeKey: String? = null
    /**
     * The name as loaded from the row when editing, and null for a new record. It selects which
     * log and fuel rows get renamed, and lets the unchanged name pass isScooterNameTaken.
     */
    private var scooterName: String? = null
    /**
     * Used only as the date picker's starting value when editing; saveRecord reads et_date
     * instead.
     */
    private var productDate: String? = null
    /**
     * The license loaded from the row, or "" for a new record. saveRecord compares the entered
     * license with it, and fetchInspectionData removes its old map entry.
     */
    private var licensePlate: String = ""
    /**
     * Read from arguments on each access, so missing arguments behave as create mode.
     */
    private val editing: Boolean get() = arguments?.getBoolean("editing") ?: false
    /**
     * Defaults to 0. Used as the index into cursor for reading, updating and deleting the row.
     */
    private val recordPosition: Int get() = arguments?.getInt("recordPosition") ?: 0

    /**
     * Filled in initViews; index 0 of each list supplies the defaults for a new record.
     */
    private var iconItems: List<CategoryItem> = ArrayList()
    private var gasStationItems: List<CategoryItem> = ArrayList()
    private var fuelTypeItems: List<CategoryItem> = ArrayList()

    /**
     * Each getter looks the view up again on every access, and requireView throws if the fragment
     * has no view at that moment.
     */
    private val et_scooter: EditText get() = requireView().findViewById(R.id.et_scooter)
    private val et_brand: EditText get() = requireView().findViewById(R.id.et_brand)
    private val et_license: EditText get() = requireView().findViewById(R.id.et_license)
    private val et_date: EditText get() = requireView().findViewById(R.id.et_date)
    private val iv_icon: CircleImageView get() = requireView().findViewById(R.id.iv_icon)
    private val iv_fuel_type: ImageView get() = requireView().findViewById(R.id.iv_fuel_type)
    private val iv_gas_type: ImageView get() = requireView().findViewById(R.id.iv_gas_type)
    private val layout_category: View get() = requireView().findViewById(R.id.layout_category)
    private val layout_scooter: View get() = requireView().findViewById(R.id.layout_scooter)
    private val layout_fuel_type: View get() = requireView().findViewById(R.id.layout_fuel_type)
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Init">
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_garage_record, container, false)

    /**
     * Runs after onCreateView, so the view getters used in initViews can find their views.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // Returning here leaves database and cursor null and attaches no listeners.
        val activity = hostActivity ?: return
        iconItems = typeCategories
        gasStationItems = gasStationCategories
        fuelTypeItems = fuelCategories

        database = ScooterDatabaseHelper(activity)
        // Stays open for the fragment's life, and recordPosition counts rows in this query's
        // order.
        cursor = database!!.queryScooters()
        if (editing) {
            cursor?.moveToPosition(recordPosition)
            scooterName = CursorUtils.getStringValue(cursor, "scooter")
            icon = CursorUtils.getStringValue(cursor, "category")
            gasStationKey = CursorUtils.getStringValue(cursor, "gas_station")
            fuelTypeKey = CursorUtils.getStringValue(cursor, "fuel_type")
            licensePlate = CursorUtils.getStringValue(cursor, "license")
            productDate = CursorUtils.getStringValue(cursor, "product_date")
            et_scooter.setText(scooterName)
            // updateGasStationView clears fuelTypeKey for "battery", so findFuelTypeIndex then
            // matches nothing (-1) and falls back to index 0.
            updateGasStationView(findGasStationIndex())
            updateFuelTypeView(findFuelTypeIndex())
            et_brand.setText(CursorUtils.getStringValue(cursor, "brand"))
            et_license.setText(licensePlate)
            et_date.setText(productDate)
        } else {
            // A new record starts from the first entry of each list, so each list needs at least
            // one entry.
            icon = iconItems[0].icon
            gasStationKey = gasStationItems[0].key
            fuelTypeKey = fuelTypeItems[0].key
            updateGasStationView(0)
            updateFuelTypeView(0)
        }
        BaseActivity.loadIcon(iv_icon, icon)

        // The picked date arrives in onActivityResult as request code 1, the code given to
        // setTargetFragment.
        et_date.setOnClickListener {
            val fragmentActivity = hostActivity ?: return@setOnClickListener
            if (fragmentActivity.isFinishing) return@setOnClickListener

            val fragmentManager = fragmentActivity.supportFragmentManager
            // first argument is 1 when an existing record is edited, 0 for a new one
            (DatePickerFragment.newInstance(
                    if (editing) 1 else 0,
                    if (editing) productDate else DateUtils.getToday())
                    .apply { setTargetFragment(this@ScooterDetailFragment, 1) })
                    .show(fragmentManager, DatePickerFragment::class.java.name)
        }
        layout_category.setOnClickListener {
            val fragmentActivity = hostActivity ?: return@setOnClickListener
            if (fragmentActivity.isFinishing) return@setOnClickListener

            val adapter = ImageTextViewAdapter(fragmentActivity, iconItems)
            AlertDialog.Builder(fragmentActivity)
                    .setAdapter(adapter) { dialog, position ->
                        // the third entry lets the user pick a custom image
                        if (position == 2) {
                            // The icon is left unchanged here; it only changes if the picker
                            // returns a bitmap under code 111.
                            startActivityForResult(ImagePicker.createIntent(hostActivity), 111)
                        } else {
                            icon = iconItems[position].icon
                            BaseActivity.loadIcon(iv_icon, icon)
                        }
                        dialog.dismiss()
                    }
                    .show()
        }
        // The key is set before updateGasStationView runs, because that method tests gasStationKey
        // to show or hide the fuel picker.
        layout_scooter.setOnClickListener {
            val fragmentActivity = hostActivity ?: return@setOnClickListener
            if (fragmentActivity.isFinishing) return@setOnClickListener

            val adapter = ImageTextViewAdapter(fragmentActivity, gasStationItems)
            AlertDialog.Builder(fragmentActivity)
                    .setAdapter(adapter) { dialog, position ->
                        gasStationKey = gasStationItems[position].key
                        updateGasStationView(position)
                        dialog.dismiss()
                    }
                    .show()
        }
        // This row can only be tapped while it is visible, which means the gas station key is not
        // "battery".
        layout_fuel_type.setOnClickListener {
            val fragmentActivity = hostActivity ?: return@setOnClickListener
            if (fragmentActivity.isFinishing) return@setOnClickListener

            val adapter = ImageTextViewAdapter(fragmentActivity, fuelTypeItems)
            AlertDialog.Builder(fragmentActivity)
                    .setAdapter(adapter) { dialog, position ->
                        fuelTypeKey = fuelTypeItems[position].key
                        updateFuelTypeView(position)
                        dialog.dismiss()
                    }
                    .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A picker that returns no data changes nothing, for either request code.
        if (intent == null) return
        when (requestCode) {
            // image picker result
            111 -> {
                @Suppress("DEPRECATION")
                if (Activity.RESULT_OK == resultCode) {
                    // The bitmap is both shown and stored. Base64.DEFAULT wraps its output with
                    // line breaks, and the wrapped text becomes the saved icon value.
                    val bitmap = ImagePicker.getBitmap(hostActivity, resultCode, intent)
                    if (bitmap != null) {
                        iv_icon.setImageBitmap(bitmap)
                        icon = Base64.encodeToString(BitmapUtils.toPngBytes(bitmap), Base64.DEFAULT)
                    }
                }
            }
            // date picker result
            1 -> et_date.setText(intent.getStringExtra("DATE_PICKER_DIALOG_INTENT_KEY"))
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Events">
    private fun selectCurrentScooter() {
        // Reopens the cursor after a delete, so that the count and rows match the table. It then
        // makes sure the selected scooter names an existing row. For example, with rows A and B
        // and B selected and then deleted, the loop finds no match, so A and its category become
        // the selected scooter. An empty table instead gets the default scooter.
        cursor?.close()
        cursor = database?.queryScooters()
        if ((cursor?.count ?: 0) < 1) {
            database?.addDefaultScooter(context)
        } else {
            var isExist = false
            val selectedScooter = AppPrefs.selectedScooterName
            // Position -1 makes the first moveToNext land on row 0.
            cursor?.moveToPosition(-1)
            while (cursor?.moveToNext() == true) {
                val scooter = CursorUtils.getStringValue(cursor, "scooter")
                if (selectedScooter == scooter) {
                    isExist = true
                    break
                }
            }
            if (!isExist) {
                cursor?.moveToFirst()
                AppPrefs.setSelectedScooter(CursorUtils.getStringValue(cursor, "scooter"), CursorUtils.getStringValue(cursor, "category"))
            }
        }
    }

    /**
     * iv_fuel_type shows the gas station entry's icon. Choosing "battery" hides the fuel row and
     * clears its key. For example, going from "battery" back to another station finds fuelTypeKey
     * empty, resets it to fuelTypeItems[0].key and shows that icon.
     */
    private fun updateGasStationView(position: Int) {
        iv_fuel_type.setImageResource(gasStationItems[position].iconResId)
        layout_fuel_type.setVisibility(if (gasStationKey == "battery") {
            fuelTypeKey = ""
            View.GONE
        } else {
            // Back from "battery", the fuel picker shows its first entry again, and the key follows.
            if (fuelTypeKey.isNullOrEmpty()) {
                fuelTypeKey = fuelTypeItems[0].key
                updateFuelTypeView(0)
            }
            View.VISIBLE
        })
    }

    /**
     * Updates only the image; callers set fuelTypeKey themselves.
     */
    private fun updateFuelTypeView(position: Int) {
        iv_gas_type.setImageResource(fuelTypeItems[position].iconResId)
    }

    /**
     * Deletes by the cursor and recordPosition from initViews. selectCurrentScooter then reopens
     * the cursor before the main screen refreshes.
     */
    private fun confirmDelete() {
        val fragmentActivity = hostActivity ?: return
        if (fragmentActivity.isFinishing) return

        AlertDialog.Builder(fragmentActivity)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_msg_garage)
                .setIcon(R.drawable.ic_delete_blue)
                .setPositiveButton(R.string.delete) { _, _ ->
                    database?.deleteScooter(cursor, recordPosition)
                    selectCurrentScooter()
                    refreshMainScreen()
                }
                .setNegativeButton(R.string.btn_cancel, null)
                .show()
    }

    /**
     * Checks run in this order: the name is not empty, the name is unique, and the license is
     * present when required. Any failure returns before the database is touched.
     */
    private fun saveRecord() {
        val scooter = et_scooter.text.toString()
        if (scooter.isEmpty()) {
            ToastHelper.showToast(context, R.string.empty_msg_name)
            et_scooter.error = getString(R.string.empty_msg_name)
            return
        }
        if (isScooterNameTaken(scooter)) {
            ToastHelper.showToast(context, R.string.already_exist)
            et_scooter.error = getString(R.string.already_exist)
            return
        }
        // A license is required only when the icon is exactly "ic_scooter", so a custom image or
        // any other icon makes it optional.
        val isLicenseRequired = icon == "ic_scooter"
        var licensePlateNumber = et_license.text.toString()
        if (licensePlateNumber.isNotEmpty()) {
            // Trims characters at or below the space character from both ends, control characters
            // included.
            licensePlateNumber = licensePlateNumber.trim { it <= ' ' }
        } else if (isLicenseRequired) {
            ToastHelper.showToast(context, R.string.empty_msg_license)
            et_license.error = getString(R.string.empty_msg_license)
            return
        }
        val brand = et_brand.text.toString()
        val productDate = et_date.text.toString()

        if (editing) {
            // Both renames match on scooterName, the old name, and run before updateScooter writes
            // the new one.
            renameInScooterLogs(scooter)
            renameInScooterRecords(scooter)
            if (scooterName == AppPrefs.selectedScooterName) {
                AppPrefs.setSelectedScooter(scooter, icon)
            }
            database?.updateScooter(cursor, recordPosition, scooter, brand, licensePlateNumber, productDate, icon, fuelTypeKey, gasStationKey)
            // Inspection data is fetched only when the license changed. Loading "AB1" and saving
            // "AB2" fetches, while saving "AB1" again goes straight to finishAndRefresh. When a
            // fetch runs, finishAndRefresh is called from its callback instead.
            if (isLicenseRequired && licensePlateNumber.isNotEmpty() && licensePlateNumber != licensePlate) {
                fetchInspectionData(licensePlateNumber)
                return
            }
        } else {
            // The count comes from the query in initViews, taken before this insert, so the first
            // scooter ever added becomes the selected one.
            if (cursor?.count == 0) AppPrefs.setSelectedScooter(scooter, icon)
            database?.insertScooter(scooter, brand, licensePlateNumber, productDate,
                    icon,
                    fuelTypeKey,
                    gasStationKey,
                    "false")
            if (isLicenseRequired && licensePlateNumber.isNotEmpty()) {
                fetchInspectionData(licensePlateNumber)
                return
            }
        }
        finishAndRefresh()
    }

    /**
     * When editing with the original name still typed, every row is skipped, so keeping a name
     * never counts as taken. For a new record scooterName is null, so any row with the same name
     * returns true.
     */
    private fun isScooterNameTaken(name: String): Boolean {
        cursor?.moveToPosition(-1)
        while (cursor?.moveToNext() == true) {
            if (name == scooterName) continue
            val currentName = CursorUtils.getStringValue(cursor, "scooter")
            if (name == currentName) {
                return true
            }
        }
        return false
    }

    /**
     * indexOfFirst gives -1 for a null or unknown key, and coerceAtLeast turns that into 0, the
     * first entry.
     */
    private fun findGasStationIndex(): Int = gasStationItems.indexOfFirst { gasStationKey == it.key }.coerceAtLeast(0)

    private fun findFuelTypeIndex(): Int = fuelTypeItems.indexOfFirst { fuelTypeKey == it.key }.coerceAtLeast(0)

    /**
     * Removes the old license's entry when editing and shows the ad container while fetching. The
     * callback then stores or removes the result under the new license, saves the whole doc under
     * "inspection_data", and refreshes. For example, changing AB1 to AB2 when the fetch returns
     * null leaves neither key in the map.
     */
    private fun fetchInspectionData(licensePlateNumber: String) {
        val inspectionDataDoc = InspectionDataDoc.getInstance()
        if (editing) {
            inspectionDataDoc.inspectionDataMap.remove(licensePlate)
        }
        val mainActivity = this.mainActivity
        if (mainActivity != null) {
            mainActivity.showAdContainerOnUi()
            mainActivity.hideKeyboard()
        }
        InspectionFetcher { data ->
            val currentActivity = this.mainActivity
            // Reads mainActivity again when the callback runs, rather than using the one captured
            // before the fetch.
            if (currentActivity != null && !currentActivity.isFinishing) currentActivity.hideAdContainerOnUi()
            data?.also { inspectionDataDoc.inspectionDataMap[licensePlateNumber] = it }
                    ?: inspectionDataDoc.inspectionDataMap.remove(licensePlateNumber)
            PreferenceStore.putObject("inspection_data", inspectionDataDoc)
            finishAndRefresh()
        }.execute(licensePlateNumber)
    }

    private fun finishAndRefresh() {
        val mainActivity = this.mainActivity
        // The header update is skipped when there is no live activity, but refreshMainScreen runs
        // in every case.
        if (mainActivity != null && !mainActivity.isFinishing) mainActivity.updateHeaderInfo()
        refreshMainScreen()
    }

    /**
     * Every maintain row still carrying the old name gets the new one, and the cursor used for the
     * scan is closed afterwards.
     */
    private fun renameInScooterLogs(newScooter: String) {
        database?.queryAllMaintain()?.also { logCursor ->
            logCursor.moveToPosition(-1)
            while (logCursor.moveToNext()) {
                if (scooterName == CursorUtils.getStringValue(logCursor, "scooter")) {
                    database?.updateMaintainScooter(logCursor, newScooter)
                }
            }
            logCursor.close()
        }
    }

    /**
     * Does the same for fuel rows, so fuel history stays under the renamed scooter.
     */
    private fun renameInScooterRecords(newScooter: String) {
        database?.queryAllFuel()?.also { recordCursor ->
            recordCursor.moveToPosition(-1)
            while (recordCursor.moveToNext()) {
                if (scooterName == CursorUtils.getStringValue(recordCursor, "scooter")) {
                    database?.updateFuelScooter(recordCursor, newScooter)
                }
            }
            recordCursor.close()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the cursor and database that the other methods share; both are null if initViews
        // never ran.
        cursor?.close()
        database?.close()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.done -> saveRecord()
            R.id.trash -> confirmDelete()
        }
        // Both menu actions still pass through to the superclass, which supplies the return value.
        return super.onOptionsItemSelected(item)
    }
    // </editor-fold>

    companion object Factory {
        private fun setEditing(fragment: ScooterDetailFragment, edit: Boolean) {
            // Reuses an existing bundle, so setting both values keeps both keys.
            fragment.arguments = (fragment.arguments ?: Bundle()).apply { putBoolean("editing", edit) }
        }

        private fun setRecordPosition(fragment: ScooterDetailFragment, position: Int) {
            fragment.arguments = (fragment.arguments ?: Bundle()).apply { putInt("recordPosition", position) }
        }

        fun createNew(): ScooterDetailFragment {
            val fragment = ScooterDetailFragment()
            setEditing(fragment, false)
            return fragment
        }

        /**
         * The position must index the rows in queryScooters order, because initViews moves the
         * cursor there.
         */
        fun createAtPosition(position: Int): ScooterDetailFragment {
            val fragment = ScooterDetailFragment()
            setRecordPosition(fragment, position)
            setEditing(fragment, true)
            return fragment
        }
    }
}
