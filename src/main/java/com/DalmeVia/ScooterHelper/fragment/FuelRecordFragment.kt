/*
 * Edits one fuel or charging record for a scooter, as a fragment built either in add mode or at a
 * cursor position in edit mode. loadRecord runs once the activity exists. It fills the scooter,
 * gas station and fuel type keys and the form fields, either from the stored row or from the
 * chosen scooter's defaults, then paints the three pickers in a fixed order. Picker dialogs, the
 * number pad, the date picker and the QR scanner then change the keys and fields. saveRecord reads
 * the form back, derives whichever of amount, volume or price is missing, and inserts or updates
 * the row through the database helper, whose edit cursor stays open until onDestroy.
 */
package com.DalmeVia.ScooterHelper.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.adapter.CircleImageTextViewAdapter
import app.adapter.ImageTextViewAdapter
import app.database.ScooterDatabaseHelper
import app.dialog.DatePickerFragment
import app.dialog.NumberPadDialogFragment
import app.util.AppPrefs
import app.util.CursorUtils
import app.util2.DateUtils
import app.util2.DisplayUtils
import app.util.ToastHelper

import com.DalmeVia.ScooterHelper.BaseActivity
import com.DalmeVia.ScooterHelper.MainActivity
import com.DalmeVia.ScooterHelper.QRCodeScannerActivity
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem

import de.hdodenhof.circleimageview.CircleImageView

import prefs.PreferenceStore

import java.util.Locale

import kotlin.math.roundToInt

/**
 * Reads and writes the form through getView(), so every method below expects the view to have been
 * created.
 */
class FuelRecordFragment : BaseFragment() {
    companion object {
        /**
         * The request code of the scanner, checked again in onActivityResult.
         */
        private const val QR_SCAN_REQUEST_CODE = 1000

        /**
         * Add mode: editMode is false and no recordPosition is stored.
         */
        fun newInstance(): FuelRecordFragment {
            return FuelRecordFragment().also {
                it.arguments = Bundle().apply { putBoolean("editMode", false) }
            }
        }

        /**
         * Edit mode for the row at position in the cursor that queryFuelForCurrentScooter returns;
         * loadRecord and the update and delete calls all move to that same index.
         */
        fun newInstanceAt(position: Int): FuelRecordFragment {
            return FuelRecordFragment().also {
                it.arguments = Bundle().apply { putInt("recordPosition", position); putBoolean("editMode", true) }
            }
        }
    }

    // Kept in the arguments, so a fragment the system rebuilds still edits the same record.
    private val recordPosition get() = arguments?.getInt("recordPosition") ?: 0
    /**
     * Missing arguments fall back to add mode.
     */
    private val editMode get() = arguments?.getBoolean("editMode") ?: false

    /**
     * Keys of the selected scooter, gas station and fuel type; the find*Index methods map them to
     * list positions, and saveRecord combines the last two into the stored category.
     */
    private var scooterKey = ""
    private var gasStationKey = ""
    private var fuelTypeKey = ""

    /**
     * Category lists copied from the base fragment in loadRecord; the dialogs and header updaters
     * index into them with the same positions.
     */
    private var scooterItems = listOf<CategoryItem>()
    private var gasStationItems = listOf<CategoryItem>()
    private var fuelTypeItems = listOf<CategoryItem>()

    private var scooterAdapter: CircleImageTextViewAdapter? = null

    /**
     * Amount of the edited row, used for the edit-mode dollar text and as the number pad's
     * starting value; stays 0 in add mode.
     */
    private var dollarAmount = 0
    private var dbHelper: ScooterDatabaseHelper? = null
    /**
     * Edit-mode cursor, kept open so update and delete can reuse it with recordPosition; closed in
     * onDestroy.
     */
    private var cursor: Cursor? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_fuel_record, container, false)
    }

    /**
     * loadRecord runs here because it needs both the host activity and the inflated view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadRecord()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cursor is closed before the helper that produced it.
        cursor?.close()
        dbHelper?.close()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.done -> saveRecord()
            R.id.trash -> showDeleteDialog()
            R.id.qr_code -> {
                startQrScanner()
            }
        }
        // Every item still returns the superclass result, whether or not a case above handled it.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A dialog or scanner that returns no data leaves the form untouched.
        data ?: return

        // Request code 0 is the number pad's target code from showNumberDialog and 1 is the date
        // picker's, so each result lands in its own field.
        if (requestCode == 0) {
            getView()!!.findViewById<TextView>(R.id.dollar).text = data.getStringExtra("NUMBER_DIALOG_INTENT_KEY")
        } else if (requestCode == 1) {
            val date = data.getStringExtra("DATE_PICKER_DIALOG_INTENT_KEY")
            getView()!!.findViewById<EditText>(R.id.date).setText(date)
        } else if (requestCode == QR_SCAN_REQUEST_CODE) {
            // Only a successful scan changes the form; each scanned field is applied separately,
            // so a partial result fills only what it has.
            if (resultCode == Activity.RESULT_OK) {
                val type = data.getStringExtra("type")
                if (!type.isNullOrEmpty()) {
                    // Only the fuel type key and its icon change; the gas station key stays as it
                    // was, and no price is read from preferences here.
                    fuelTypeKey = type
                    updateFuelTypeIcon(findFuelTypeIndex())
                }
                
                val volume = data.getStringExtra("volume")
                if (!volume.isNullOrEmpty()) {
                    getView()!!.findViewById<EditText>(R.id.delivery).setText(volume)
                }
                
                val price = data.getStringExtra("price")
                if (!price.isNullOrEmpty()) {
                    getView()!!.findViewById<EditText>(R.id.price).setText(price)
                }

                try {
                    if (!volume.isNullOrEmpty() && !price.isNullOrEmpty()) {
                        val volumeValue = volume.toFloat()
                        val priceValue = price.toFloat()
                        // The total is rounded to whole dollars: volume 3.5 and price 29.1 give
                        // 101.85, which rounds to 102 and shows as $102. Text that fails toFloat
                        // is caught below and leaves the dollar text as it was.
                        val total = (volumeValue * priceValue * 1f).roundToInt() / 1f
                        // The %.0f pattern with Locale.US keeps the text free of decimals, so
                        // saveRecord can strip the $ and parse it as an integer.
                        val totalText = String.format(Locale.US, "$%.0f", total)
                        getView()!!.findViewById<TextView>(R.id.dollar).text = totalText
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val date = data.getStringExtra("date")
                if (!date.isNullOrEmpty()) {
                    // The form takes the second element of the pair that convertRocDate returns.
                    getView()!!.findViewById<EditText>(R.id.date).setText(DateUtils.convertRocDate(date).second)
                }
            }
        }
    }

    /**
     * Each find*Index returns the first list position whose key matches, or 0 when none does, so
     * an unknown or empty key shows the first entry.
     */
    private fun findScooterIndex(): Int {
        for ((index, item) in scooterItems.withIndex()) {
            if (scooterKey == item.key) return index
        }
        return 0
    }

    private fun findGasStationIndex(): Int {
        for ((index, item) in gasStationItems.withIndex()) {
            if (gasStationKey == item.key) return index
        }
        return 0
    }

    private fun findFuelTypeIndex(): Int {
        for ((index, item) in fuelTypeItems.withIndex()) {
            if (fuelTypeKey == item.key) return index
        }
        return 0
    }

    private fun loadRecord() {
        // Without a host activity nothing is loaded and no click listeners are set.
        val activity = hostActivity ?: return

        scooterItems = savedScooters
        gasStationItems = gasStationCategories
        fuelTypeItems = fuelCategories

        dbHelper = ScooterDatabaseHelper(activity)
        scooterAdapter = CircleImageTextViewAdapter(activity, scooterItems)

        if (editMode) {
            cursor = dbHelper?.queryFuelForCurrentScooter()
            cursor?.let {
                // Moves to the row chosen in newInstanceAt; the km, volume and other reads below
                // use the same cursor position.
                it.moveToPosition(recordPosition)

                dollarAmount = CursorUtils.getIntValue(it, "dollar")
                scooterKey = CursorUtils.getStringValue(it, "scooter")
                fuelTypeKey = CursorUtils.getStringValue(it, "category")
            }
            // Derive the gas station from the stored fuel type
            gasStationKey = when (fuelTypeKey) {
                "98\u7121\u925b\u6c7d\u6cb9" -> "cpc"
                "95\u7121\u925b\u6c7d\u6cb9" -> "cpc"
                "92\u7121\u925b\u6c7d\u6cb9" -> "cpc"
                "\u8d85\u7d1a\u67f4\u6cb9" -> "cpc"
                "98\u7121\u925b\u6c7d\u6cb9(\u53f0\u5851)" -> "fpc"
                "95\u7121\u925b\u6c7d\u6cb9(\u53f0\u5851)" -> "fpc"
                "92\u7121\u925b\u6c7d\u6cb9(\u53f0\u5851)" -> "fpc"
                "\u8d85\u7d1a\u67f4\u6cb9(\u53f0\u5851)" -> "fpc"
                else -> "battery"
            }
            // Strip the station suffix from the fuel type
            fuelTypeKey = if (fuelTypeKey.isEmpty()) "" else fuelTypeKey.split("(").toTypedArray()[0]

            // Set dollar amount
            val text = String.format(Locale.getDefault(), "$%d", dollarAmount)
            // The station step above maps each of the four cpc names, and each fpc name, to its
            // station, and everything else, including an empty category, to battery. The split
            // then keeps the text before the first '(', so an fpc name becomes its cpc
            // counterpart, the form fillPriceFromFuelType compares against. The amount shows with
            // a $ prefix that saveRecord strips again.
            getView()!!.findViewById<TextView>(R.id.dollar).text = text
            getView()!!.findViewById<EditText>(R.id.km).setText(DisplayUtils.formatFloat(CursorUtils.getFloatValue(cursor, "km")))
            getView()!!.findViewById<EditText>(R.id.delivery).setText(DisplayUtils.formatFloat(CursorUtils.getFloatValue(cursor, "volume")))
            getView()!!.findViewById<EditText>(R.id.price).setText(DisplayUtils.formatFloat(CursorUtils.getFloatValue(cursor, "liter")))
            getView()!!.findViewById<EditText>(R.id.discount).setText(DisplayUtils.formatFloat(CursorUtils.getFloatValue(cursor, "discount")))
            getView()!!.findViewById<EditText>(R.id.note).setText(CursorUtils.getStringValue(cursor, "note"))
            getView()!!.findViewById<EditText>(R.id.date).setText(CursorUtils.getStringValue(cursor, "date"))
        } else {
            // Add mode starts from the scooter selected in preferences and takes its default
            // station and fuel type from that scooter's row.
            scooterKey = AppPrefs.selectedScooterName
            loadRecordFromCursor()
            // The discount defaults to the stored preference value, shown as a float string.
            getView()!!.findViewById<EditText>(R.id.discount).setText(PreferenceStore.getFloat("discount").toString())
            val dateView = getView()!!.findViewById<EditText>(R.id.date)
            dateView.setText(DateUtils.getTodayFormatted(DateUtils.datePattern))
        }

        // Order matters: updateFuelLabels can clear the fuel type key for battery or reset it to
        // the first fuel type, so it runs before the fuel type icon is drawn and before the price
        // is filled. Edit mode skips fillPriceFromFuelType to keep the stored price.
        updateScooterHeader(findScooterIndex())
        updateFuelLabels(findGasStationIndex())
        updateFuelTypeIcon(findFuelTypeIndex())
        if (!editMode) fillPriceFromFuelType()

        // Listeners are attached only after the fields are filled.
        getView()!!.findViewById<TextView>(R.id.dollar).setOnClickListener(this::showNumberDialog)
        getView()!!.findViewById<EditText>(R.id.date).setOnClickListener(this::showDatePicker)
        getView()!!.findViewById<LinearLayout>(R.id.picker_scooter).setOnClickListener(this::showScooterDialog)
        getView()!!.findViewById<RelativeLayout>(R.id.picker_gas_station).setOnClickListener(this::showGasStationDialog)
        getView()!!.findViewById<RelativeLayout>(R.id.picker_fuel_type).setOnClickListener(this::showFuelTypeDialog)
    }

    /**
     * Scans every scooter row for the one whose scooter column equals scooterKey and copies its
     * gas station and fuel type; with no match, both keys keep their previous values. Moving to -1
     * first makes moveToNext start at the first row.
     */
    private fun loadRecordFromCursor() {
        val scooterCursor = dbHelper?.queryScooters() ?: return

        scooterCursor.moveToPosition(-1)
        while (scooterCursor.moveToNext()) {
            if (CursorUtils.getStringValue(scooterCursor, "scooter") == scooterKey) {
                gasStationKey = CursorUtils.getStringValue(scooterCursor, "gas_station")
                fuelTypeKey = CursorUtils.getStringValue(scooterCursor, "fuel_type")
                break
            }
        }

        // This scooter cursor is local and closed here, unlike the edit cursor.
        scooterCursor.close()
    }

    private fun showScooterDialog(view: View) {
        val activity = hostActivity ?: return
        if (activity.isFinishing) return

        // Choosing a scooter resets station and fuel type to that scooter's defaults when it has a
        // row, then repaints both pickers in the same order as loadRecord; in edit mode this also
        // replaces the keys read from the stored record.
        AlertDialog.Builder(activity)
            .setAdapter(scooterAdapter) { dlg, which ->
                scooterKey = scooterItems[which].key
                updateScooterHeader(which)
                loadRecordFromCursor()

                updateFuelLabels(findGasStationIndex())
                updateFuelTypeIcon(findFuelTypeIndex())
                if (!editMode) fillPriceFromFuelType()
                dlg.dismiss()
            }.show()
    }

    private fun showGasStationDialog(view: View) {
        val activity = hostActivity ?: return
        if (activity.isFinishing) return

        AlertDialog.Builder(activity)
            .setAdapter(ImageTextViewAdapter(activity, gasStationItems)) { dlg, which ->
                gasStationKey = gasStationItems[which].key
                // The dialog position indexes gasStationItems directly; choosing battery clears
                // the fuel type, and choosing a station after battery picks the first fuel type.
                updateFuelLabels(which)

                // Add mode refills the price for the new station; edit mode keeps the typed price.
                if (!editMode) fillPriceFromFuelType()
                dlg.dismiss()
            }.show()
    }

    private fun showFuelTypeDialog(view: View) {
        val activity = hostActivity ?: return
        if (activity.isFinishing) return

        AlertDialog.Builder(activity)
            .setAdapter(ImageTextViewAdapter(activity, fuelTypeItems)) { dlg, which ->
                fuelTypeKey = fuelTypeItems[which].key
                // Unlike the station picker, this leaves the station key and the labels alone.
                updateFuelTypeIcon(which)

                if (!editMode) fillPriceFromFuelType()
                dlg.dismiss()
            }.show()
    }

    private fun showNumberDialog(view: View) {
        val activity = hostActivity ?: return
        if (activity.isFinishing) return

        val fm = activity.supportFragmentManager
        // The pad opens at the loaded amount in edit mode, not at the current dollar text, and at
        // 0 in add mode.
        val numberDialog = NumberPadDialogFragment.newInstance(if (editMode) dollarAmount else 0)
        // Target request code 0 routes the result to the dollar branch of onActivityResult.
        numberDialog.setTargetFragment(this, 0)
        numberDialog.show(fm, NumberPadDialogFragment::class.java.name)
    }

    private fun showDatePicker(view: View) {
        val activity = hostActivity ?: return
        if (activity.isFinishing) return

        val fm = activity.supportFragmentManager
        // State 1 marks edit mode for the date picker, and the current date text is passed as its
        // starting value.
        val state = if (editMode) 1 else 0
        val curDate = activity.findViewById<EditText>(R.id.date).text.toString()
        val dateDialog = DatePickerFragment.newInstance(state, curDate)
        // Request code 1 routes the picked date to the date field in onActivityResult.
        dateDialog.setTargetFragment(this, 1)
        dateDialog.show(fm, DatePickerFragment::class.java.name)
    }

    private fun showDeleteDialog() {
        val activity = hostActivity ?: return
        if (activity.isFinishing) return

        AlertDialog.Builder(activity)
            .setTitle(R.string.delete)
            .setMessage(R.string.delete_msg_record)
            .setIcon(R.drawable.ic_delete_blue)
            .setPositiveButton(R.string.delete, this::deleteRecord)
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    private fun deleteRecord(dlg: DialogInterface, which: Int) {
        // Deletes through the kept cursor at the position given in newInstanceAt, then hands back
        // to the main screen.
        dbHelper?.deleteFuelRecord(cursor, recordPosition)

        refreshMainScreen()
    }

    private fun saveRecord() {
        val dollarStr = getView()!!.findViewById<TextView>(R.id.dollar).text.toString()
            .replace("$", "")
        val deliveryStr = getView()!!.findViewById<EditText>(R.id.delivery).text.toString()
        val priceStr = getView()!!.findViewById<EditText>(R.id.price).text.toString()

        // At least two of amount, volume and price must be non-empty and non-zero, because the
        // third is derived from the other two below; an amount alone, for example, is rejected.
        if (isEmptyOrZero(dollarStr) && isEmptyOrZero(deliveryStr) ||
            isEmptyOrZero(dollarStr) && isEmptyOrZero(priceStr) ||
            isEmptyOrZero(deliveryStr) && isEmptyOrZero(priceStr)
        ) {
            ToastHelper.showToastWithDuration(context, R.string.empty_msg_dollar_or_volume_or_price)
            return
        }

        val kmStr = getView()!!.findViewById<EditText>(R.id.km).text.toString()
        // Kilometres are required; the field is also flagged with the same message.
        if (isEmptyOrZero(kmStr)) {
            ToastHelper.showToastWithDuration(context, R.string.empty_msg_km)
            getView()!!.findViewById<EditText>(R.id.km).error = getString(R.string.empty_msg_km)
            return
        }

        val discountStr = getView()!!.findViewById<EditText>(R.id.discount).text.toString()
        val date = getView()!!.findViewById<EditText>(R.id.date).text.toString()
        val note = getView()!!.findViewById<EditText>(R.id.note).text.toString()

        try {
            // Empty or zero inputs become 0, so the step below can tell which value is missing;
            // text that fails to parse jumps to the format-error toast.
            var dollar = if (isEmptyOrZero(dollarStr)) 0 else Integer.valueOf(dollarStr)
            val km = kmStr.toFloat()
            var price = if (isEmptyOrZero(priceStr)) 0f else priceStr.toFloat()
            var delivery = if (isEmptyOrZero(deliveryStr)) 0f else deliveryStr.toFloat()
            val discount = if (isEmptyOrZero(discountStr)) 0f else discountStr.toFloat()
            // Derives the missing value with the discount taken off the unit price. Price 30.5,
            // discount 1.5 and volume 4 give an amount of (30.5 - 1.5) * 4 = 116. An amount of 116
            // with no volume gives 116 / 29 = 4. An amount of 116 and volume 4 with no price give
            // 116 / 4 + 1.5 = 30.5. When all three are given, they are saved as typed.
            if (dollar == 0) {
                dollar = ((price - discount) * delivery).roundToInt()
            } else {
                if (delivery == 0f) {
                    delivery = dollar / (price - discount)
                } else if (price == 0f) {
                    price = dollar / delivery + discount
                }
            }

            // Rebuilds the stored category from station and fuel type. For cpc and fpc, the first
            // of 98, 95 or 92 found in the key picks that grade, and anything else takes the
            // fourth name; fpc names carry the parenthesised suffix that loadRecord splits off.
            // Battery, or any other station, stores an empty category, which loadRecord reads back
            // as battery.
            val fuelCategory = if (gasStationKey == "cpc") {
                when {
                    fuelTypeKey.contains("98") -> "98\u7121\u925b\u6c7d\u6cb9"
                    fuelTypeKey.contains("95") -> "95\u7121\u925b\u6c7d\u6cb9"
                    fuelTypeKey.contains("92") -> "92\u7121\u925b\u6c7d\u6cb9"
                    else -> "\u8d85\u7d1a\u67f4\u6cb9"
                }
            } else if (gasStationKey == "fpc") {
                when {
                    fuelTypeKey.contains("98") -> "98\u7121\u925b\u6c7d\u6cb9(\u53f0\u5851)"
                    fuelTypeKey.contains("95") -> "95\u7121\u925b\u6c7d\u6cb9(\u53f0\u5851)"
                    fuelTypeKey.contains("92") -> "92\u7121\u925b\u6c7d\u6cb9(\u53f0\u5851)"
                    else -> "\u8d85\u7d1a\u67f4\u6cb9(\u53f0\u5851)"
                }
            } else {
                ""
            }
            // The key now holds the full stored category.
            fuelTypeKey = fuelCategory
            // Edit mode overwrites the row at recordPosition through the kept cursor; add mode
            // inserts a new row.
            dbHelper?.let {
                if (editMode) {
                    it.updateFuelRecord(cursor, recordPosition, dollar, km, fuelCategory,
                        price, date, scooterKey, note, delivery, discount)
                } else {
                    it.insertFuelRecord(dollar, km, fuelCategory, price, date, scooterKey,
                        note, delivery, discount)
                }
            }

            refreshMainScreen()

            // Reminders are checked only after the write and refresh have run without an
            // exception.
            mainActivity?.checkReminders()
        } catch (e: Exception) {
            ToastHelper.showToastWithDuration(context, R.string.toast_format_error)
        }
    }

    /**
     * Picks a preference key from station and fuel type and writes that stored price into the
     * price field. For cpc and fpc, any fuel type other than the three grade names maps to the
     * super_diesel key. Battery and other stations leave the price field unchanged.
     */
    private fun fillPriceFromFuelType() {
        val key = when (gasStationKey) {
            "cpc" -> {
                when (fuelTypeKey) {
                    "98\u7121\u925b\u6c7d\u6cb9" -> "fuel_98"
                    "95\u7121\u925b\u6c7d\u6cb9" -> "fuel_95"
                    "92\u7121\u925b\u6c7d\u6cb9" -> "fuel_92"
                    else -> "fuel_super_diesel"
                }
            }
            "fpc" -> {
                when (fuelTypeKey) {
                    "98\u7121\u925b\u6c7d\u6cb9" -> "fpc_fuel_98"
                    "95\u7121\u925b\u6c7d\u6cb9" -> "fpc_fuel_95"
                    "92\u7121\u925b\u6c7d\u6cb9" -> "fpc_fuel_92"
                    else -> "fpc_fuel_super_diesel"
                }
            }
            else -> null
        }
        if (key != null) {
            getView()!!.findViewById<EditText>(R.id.price).setText(PreferenceStore.getString(key))
        }
    }

    /**
     * Binds the scooter name text and round image from the item at index; findScooterIndex passes
     * 0 when the key matched nothing.
     */
    private fun updateScooterHeader(index: Int) {
        val item = scooterItems[index]
        BaseActivity.bindCategoryView(
            view?.findViewById<TextView>(R.id.scooter),
            view?.findViewById<CircleImageView>(R.id.picker_scooter_image),
            item.key, item.icon
        )
    }

    /**
     * Sets the station image and switches the quantity and price labels and hints between the
     * charging and fuel forms. For battery it also clears fuelTypeKey and hides the fuel type
     * picker, which saveRecord turns into an empty category.
     */
    private fun updateFuelLabels(index: Int) {
        view!!.findViewById<ImageView>(R.id.picker_gas_station_image)
            .setImageResource(gasStationItems[index].iconResId)

        val fuelTypeLayout = view!!.findViewById<RelativeLayout>(R.id.picker_fuel_type)
        if (gasStationKey == "battery") {
            fuelTypeKey = ""
            view!!.findViewById<TextView>(R.id.gas_quantity).setText(R.string.electric_charge_quantity)
            view!!.findViewById<EditText>(R.id.delivery).setHint(R.string.ah)
            view!!.findViewById<TextView>(R.id.gas_price).setText(R.string.electricity_price)
            view!!.findViewById<EditText>(R.id.price).setHint(R.string.dpah)
            view!!.findViewById<EditText>(R.id.discount).setHint(R.string.dpah)
            fuelTypeLayout.visibility = View.GONE
        } else {
            // Coming back from "battery", the picker shows its first fuel type again, and the key
            // follows it.
            if (fuelTypeKey.isEmpty()) {
                fuelTypeKey = fuelTypeItems[0].key
                updateFuelTypeIcon(0)
            }
            fuelTypeLayout.visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.gas_quantity).setText(R.string.gas_volume)
            view!!.findViewById<EditText>(R.id.delivery).setHint(R.string.liter)
            view!!.findViewById<TextView>(R.id.gas_price).setText(R.string.gas_price)
            view!!.findViewById<EditText>(R.id.price).setHint(R.string.dpl)
            view!!.findViewById<EditText>(R.id.discount).setHint(R.string.dpl)
        }
    }

    /**
     * Shows the icon of the fuel type at index; callers pass either a find result or a dialog
     * position.
     */
    private fun updateFuelTypeIcon(index: Int) {
        view!!.findViewById<ImageView>(R.id.picker_fuel_type_image)
            .setImageResource(fuelTypeItems[index].iconResId)
    }

    private fun startQrScanner() {
        // The request code lets onActivityResult tell the scanner result apart from the dialog
        // results.
        startActivityForResult(Intent(context, QRCodeScannerActivity::class.java), QR_SCAN_REQUEST_CODE)
    }
}
