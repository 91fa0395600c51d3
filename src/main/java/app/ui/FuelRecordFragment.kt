package app.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.binding.FuelRecordBinding
import app.dialog.DatePickerFragment
import app.data.FuelData
import app.picker.CategoryPickerFragment
import app.util2.AnalyticsLogger
import app.util2.DateUtils
import app.util2.DisplayUtils
import app.util2.PreferenceStore
import app.util2.ToastUtils
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.DalmeVia.ScooterHelper.ui.BaseActivity
import com.DalmeVia.ScooterHelper.ui.QRCodeScannerActivity
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Fragment for adding or editing a fuel record.
 *
 * Handles gas, diesel and electric records.
 * Provides save/delete operations and QR code scanning for bill import.
 */
class FuelRecordFragment : ModeFragment() {
    private lateinit var binding: FuelRecordBinding

    /**
     * Built on the first tap of the scooter row and reused after that, so the scooter list is read
     * from the view model only once.
     */
    private val scooterDialog: CategoryPickerFragment by lazy {
        val dialog = CategoryPickerFragment()
        dialog.categories = viewModel.scooters
        // Picking a scooter replaces gasStation and gasType with that vehicle's defaults when
        // findVehicle knows it. gasStation is set before bindGasStation reads it. This picker also
        // refreshes the price field in edit mode, unlike the station and grade pickers.
        dialog.onItemClick = { item, _ ->
            scooterName = item.key
            scooterIcon = item.icon
            bindScooter(item.key, item.icon)
            applyVehicleDefaults(scooterName)
            bindGasStation(viewModel.findGasStationCategory(gasStation))
            bindGasType(viewModel.findGasTypeCategory(gasType))
            updateFuelLabel()
        }
        dialog
    }
    /**
     * Choosing a station stores its key and rebinds the station row. In edit mode the price field
     * is left alone, so the saved price is kept.
     */
    private val gasStationDialog: CategoryPickerFragment by lazy {
        val dialog = CategoryPickerFragment()
        dialog.categories = viewModel.gasStationCategories
        dialog.onItemClick = { item, _ ->
            gasStation = item.key
            bindGasStation(item)
            if (!editMode) updateFuelLabel()
        }
        dialog
    }
    /**
     * gasType holds the plain grade key here. saveRecord adds the station suffix when it builds
     * the stored category.
     */
    private val gasTypeDialog: CategoryPickerFragment by lazy {
        val dialog = CategoryPickerFragment()
        dialog.categories = viewModel.gasTypeCategories
        dialog.onItemClick = { item, _ ->
            gasType = item.key
            bindGasType(item)
            if (!editMode) updateFuelLabel()
        }
        dialog
    }

    /**
     * Null when adding a record. Only newInstance sets it, and newInstance then sets editMode to
     * true.
     */
    private var record: FuelData? = null

    /**
     * Overwrites both fields only when the vehicle is found. A missing station or grade becomes an
     * empty string, and an unknown vehicle leaves the current values untouched.
     */
    private fun applyVehicleDefaults(scooter: String) {
        val info = viewModel.findVehicle(scooter)
        if (info != null) {
            gasStation = info.gasStation ?: ""
            gasType = info.gasType ?: ""
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // populateViews runs here, after onCreateView has assigned binding.
        populateViews()
    }

    private fun populateViews() {
        // Edit mode rebuilds the form from record. Add mode starts from the selected scooter and
        // default values.
        if (editMode) {
            val item = viewModel.findScooter(record?.scooter ?: "")
            scooterName = item?.title
            scooterIcon = item?.icon
            gasType = record?.category ?: ""
            // Infers the station key from the saved category. The suffixed grades map to "fpc" and
            // the plain grades to "cpc". Any other value, including an empty category, maps to
            // "battery".
            gasStation = when (gasType) {
                "92無鉛汽油" -> "cpc"
                "95無鉛汽油" -> "cpc"
                "98無鉛汽油" -> "cpc"
                "98無鉛汽油(台塑)" -> "fpc"
                "95無鉛汽油(台塑)" -> "fpc"
                "超級柴油(台塑)" -> "fpc"
                "超級柴油" -> "cpc"
                "92無鉛汽油(台塑)" -> "fpc"
                else -> "battery"
            }
            // Strips the suffix so gasType matches the plain names that updateFuelLabel and the
            // pickers use. saveRecord adds it back from gasStation.
            gasType = if (gasType.isEmpty()) "" else gasType.split("(")[0]
            // The cost is written as a whole number. Distance, volume, price and discount go
            // through DisplayUtils.formatFloat, and a missing value shows as 0.
            val num = record?.dollar ?: 0
            binding.dollar.setText(num.toString())
            binding.km.setText(DisplayUtils.formatFloat(record?.km ?: 0f))
            binding.gasVolume.setText((DisplayUtils.formatFloat(record?.volume ?: 0f)))
            binding.gasPrice.setText((DisplayUtils.formatFloat(record?.liter ?: 0f)))
            binding.discount.setText((DisplayUtils.formatFloat(record?.discount ?: 0f)))
            binding.note.setText(record?.note)
            binding.date.setText(record?.date)
        } else {
            scooterName = viewModel.selectedScooterName
            scooterIcon = viewModel.selectedScooterIcon
            applyVehicleDefaults(scooterName)
            // A new record starts with zero cost, the discount kept in PreferenceStore and today's
            // date in DateUtils.datePattern.
            binding.dollar.setText("0")
            binding.discount.setText(PreferenceStore.instance.discount.toString())
            binding.date.setText(DateUtils.getTodayFormatted(DateUtils.datePattern))
        }
        // gasStation must already be set, because bindGasStation reads the field rather than the
        // item. bindGasStation may also fill an empty gasType with the first grade.
        bindScooter(scooterName, scooterIcon)
        bindGasStation(viewModel.findGasStationCategory(gasStation))
        bindGasType(viewModel.findGasTypeCategory(gasType))
        // Edit mode skips the refresh, so the saved price is not replaced by the stored price for
        // the grade.
        if (!editMode) updateFuelLabel()

        //Initialize on click listner
        binding.date.setOnClickListener { view ->
            val activity = activity ?: return@setOnClickListener
            // Stops the date dialog from being shown on an activity that is already finishing.
            if (activity.isFinishing) return@setOnClickListener
            val supportFragmentManager = activity.supportFragmentManager
            val datePickerDialog = DatePickerFragment.newInstance(
                if (editMode) 1 else 0,
                binding.date.text.toString()
            )
            // Request code 1 is the code onActivityResult matches to read the picked date back
            // from the intent extra.
            datePickerDialog.setTargetFragment(this@FuelRecordFragment, 1)
            datePickerDialog.show(supportFragmentManager, DatePickerFragment::class.java.name)
        }
        binding.scooterContainer.setOnClickListener { view ->
            scooterDialog.showIfNotAdded(activity?.supportFragmentManager)
        }
        binding.ivGasStationContainer.setOnClickListener { view ->
            gasStationDialog.showIfNotAdded(activity?.supportFragmentManager)
        }
        binding.ivGasTypeContainer.setOnClickListener { view ->
            gasTypeDialog.showIfNotAdded(activity?.supportFragmentManager)
        }
        binding.fab.setOnClickListener { view -> saveRecord() }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // A null intent is dropped for both request codes. The date result is applied without
        // checking resultCode.
        if (data == null) return
        when (requestCode) {
            // 1000 is the request code that scanQrCode starts the scanner with.
            1000 -> handleQrCodeResult(resultCode, data)
            1 -> binding.date.setText(data.getStringExtra("DATE_PICKER_DIALOG_INTENT_KEY"))
        }
    }

    private fun handleQrCodeResult(
        resultCode: Int,
        data: Intent
    ) {
        if (resultCode != Activity.RESULT_OK) return
        // A scanned grade is stored as it is and is not run through the station logic. saveRecord
        // later rebuilds the category from its 98, 95 or 92 prefix and from gasStation.
        val scannedGasType = data.getStringExtra("type")
        if (!scannedGasType.isNullOrEmpty()) {
            gasType = scannedGasType
            bindGasType(viewModel.findGasTypeCategory(gasType))
        }
        val volume = data.getStringExtra("volume")
        if (!volume.isNullOrEmpty()) binding.gasVolume.setText(volume)
        val price = data.getStringExtra("price")
        if (!price.isNullOrEmpty()) binding.gasPrice.setText(price)
        try {
            if (!volume.isNullOrEmpty() && !price.isNullOrEmpty()) {
                // The cost is volume times price, rounded to whole units. For example, "3.5" and
                // "30.2" give 105.7, which is written as "106". A non-numeric value throws, and
                // the exception is only printed, so the fields already set stay as they are.
                binding.dollar.setText(
                    String.format(
                        Locale.US,
                        "%.0f",
                        (volume.toFloat() * price.toFloat() * 1.0f).roundToInt() / 1.0f
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val scannedDate = data.getStringExtra("date")
        // Without a date the method stops here, after volume, price and cost have already been
        // filled.
        if (scannedDate.isNullOrEmpty()) return
        // The first value of the pair reports success. The second is the converted date on
        // success, otherwise text that is logged as the error.
        val convertedDate = DateUtils.convertRocDate(scannedDate)
        if (convertedDate.first) {
            binding.date.setText(convertedDate.second)
        } else {
            // When conversion fails, the date field keeps its value and the raw detail extras are
            // logged, with the error text shortened by truncateParam.
            val bundle = Bundle()
            bundle.putString("detail", data.getStringExtra("detail0"))
            bundle.putString("detail1", data.getStringExtra("detail1"))
            bundle.putString("detail2", data.getStringExtra("detail2"))
            bundle.putString("detail3", data.getStringExtra("detail3"))
            bundle.putString("error", AnalyticsLogger.truncateParam(convertedDate.second))
            AnalyticsLogger.logQrCodeError(bundle)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated without attaching it to container, and the returned root is what
        // the fragment displays.
        binding = FuelRecordBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.qr_code -> scanQrCode()
            R.id.trash -> confirmDelete()
        }
        // Returns the result from super even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun confirmDelete() {
        val activity = activity
        if (activity == null || activity.isFinishing) return
        // In add mode record is null, so the delete action does nothing.
        val data = record ?: return
        AlertDialog.Builder(activity)
            .setTitle(R.string.delete)
            .setMessage(R.string.delete_msg_record)
            .setPositiveButton(
                R.string.delete,
                DialogInterface.OnClickListener { dialog, which ->
                    viewModel.deleteFuelData(data)
                    // Deletes the record captured before the dialog opened, then leaves the form.
                    showMainPage()
                })
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    private fun saveRecord() {
        // Validate input
        val dollarStr = binding.dollar.text.toString()
        val volumeStr = binding.gasVolume.text.toString()
        val priceStr = binding.gasPrice.text.toString()
        // Two of cost, volume and price must be neither blank nor zero by isBlankOrZero, so that
        // the third can be derived below. A cost of "0" with volume and price filled passes this
        // check.
        if ((isBlankOrZero(dollarStr) && isBlankOrZero(volumeStr))
            || (isBlankOrZero(dollarStr) && isBlankOrZero(priceStr))
            || (isBlankOrZero(volumeStr) && isBlankOrZero(priceStr))
        ) {
            ToastUtils.showToast(context, R.string.empty_msg_dollar_or_volume_or_price)
            return
        }
        val kmStr = binding.km.text.toString()
        // Distance is required. The message is shown both as a toast and as an error on the field.
        if (isBlankOrZero(kmStr)) {
            ToastUtils.showToast(context, R.string.empty_msg_km)
            binding.km.setError(getString(R.string.empty_msg_km))
            return
        }

        // Build record
        val discountStr = binding.discount.text.toString()
        val dateStr = binding.date.text.toString()
        val noteStr = binding.note.text.toString()
        try {
            // Cost must parse as an integer, so "120.5" throws and ends in the format-error toast.
            var dollar = (if (dollarStr.isEmpty()) "0" else dollarStr).toInt()
            val km = kmStr.toFloat()
            var price = if (isBlankOrZero(priceStr)) 0f else priceStr.toFloat()
            var volume = if (isBlankOrZero(volumeStr)) 0f else volumeStr.toFloat()
            // Only the first missing value is filled, checked in the order cost, volume, price,
            // and the discount is taken off the unit price. Price 30, discount 1 and volume 3 give
            // cost 87. Cost 100, price 30 and discount 2 give volume about 3.57. Cost 100, volume
            // 4 and discount 2 give price 27.
            val discount = if (isBlankOrZero(discountStr)) 0f else discountStr.toFloat()

            // Compute missing value from other two
            if (dollar == 0) dollar =
                ((price - discount) * volume).roundToInt()
            else if (volume == 0f) volume = (dollar / (price - discount))
            else if (price == 0f) price = (dollar / volume) + discount

            // Rebuilds the stored category from gasStation and the grade prefix. Under a gas key,
            // any gasType not starting with 98, 95 or 92 is saved as diesel. Every other key saves an
            // empty category, which populateViews reads back as "battery".
            when (gasStation) {
                "cpc" -> gasType = when {
                    // A scanned "95" under "cpc" becomes "95無鉛汽油", the same as a picked plain
                    // grade.
                    gasType.startsWith("98") -> "98無鉛汽油"
                    gasType.startsWith("95") -> "95無鉛汽油"
                    gasType.startsWith("92") -> "92無鉛汽油"
                    else -> "超級柴油"
                }

                "fpc" -> gasType = when {
                    // Under "fpc" the same grades get the parenthesised suffix, which
                    // populateViews strips again when the record is reopened.
                    gasType.startsWith("98") -> "98無鉛汽油(台塑)"
                    gasType.startsWith("95") -> "95無鉛汽油(台塑)"
                    gasType.startsWith("92") -> "92無鉛汽油(台塑)"
                    else -> "超級柴油(台塑)"
                }

                else -> gasType = ""
            }

            // record?.id is null for a new record. The arguments are positional, so they must
            // follow the constructor order of FuelData.
            val data = FuelData(
                record?.id,
                dollar, km, price, gasType, dateStr, scooterName, noteStr, volume, discount
            )

            // Save
            if (editMode) viewModel.updateFuelData(data)
            else viewModel.insertFuelData(data)
            // Reached only when nothing above threw. Any exception, including one from the
            // view-model call, ends in the format-error toast and keeps the form open.
            showMainPage()
        } catch (e: Exception) {
            ToastUtils.showToast(context, R.string.toast_format_error)
        }
    }

    private fun scanQrCode() {
        // The result comes back through onActivityResult under request code 1000.
        startActivityForResult(Intent(context, QRCodeScannerActivity::class.java), 1000)
    }

    private fun updateFuelLabel() {
        // Maps the station and the plain grade to a preference key. For example, "fpc" with
        // "95無鉛汽油" gives "fpc_fuel_95". Under either gas station any other grade, including an
        // empty one, falls to the diesel key.
        val labelKey: String? = when (gasStation) {
            "cpc" -> when (gasType) {
                "92無鉛汽油" -> "fuel_92"
                "95無鉛汽油" -> "fuel_95"
                "98無鉛汽油" -> "fuel_98"
                else -> "fuel_super_diesel"
            }
            "fpc" -> when (gasType) {
                "92無鉛汽油" -> "fpc_fuel_92"
                "95無鉛汽油" -> "fpc_fuel_95"
                "98無鉛汽油" -> "fpc_fuel_98"
                else -> "fpc_fuel_super_diesel"
            }
            else -> null
        }
        // Stations other than "cpc" and "fpc" give no key, so the price field keeps its current
        // text.
        if (labelKey != null) {
            binding.gasPrice.setText(prefs.PreferenceStore.getString(labelKey))
        }
    }

    private fun bindGasStation(item: CategoryItem?) {
        if (item == null) return
        // Decides from the gasStation field, not from item, so callers must set gasStation before
        // calling.
        val gas = gasStation != "battery"
        // The icon and title come from item, while the choice between the gas and electric layouts
        // follows gasStation. An empty gasStation counts as gas.
        binding.ivGasStation.setImageResource(item.iconResId)
        binding.txtGasStation.setText(item.title)

        binding.gasTypeText.visibility = if (gas) View.VISIBLE else View.GONE
        if (gas) {
            // Back from battery the grade is empty; the gas-type row shows again with the first
            // grade, which saveRecord then stores.
            if (gasType.isEmpty()) {
                // With no grade categories, gasType stays empty.
                gasType = viewModel.gasTypeCategories.firstOrNull()?.key ?: ""
                bindGasType(viewModel.findGasTypeCategory(gasType))
            }
            binding.txtVolume.setText(R.string.gas_volume)
            binding.gasVolume.setHint(R.string.liter)
            binding.txtPrice.setText(R.string.gas_price)
            binding.gasPrice.setHint(R.string.dpl)
            binding.discount.setHint(R.string.dpl)
        } else {
            // Clearing the grade here is what lets the gas branch above pick a default grade when
            // the user switches back to a gas station.
            gasType = ""
            binding.txtVolume.setText(R.string.electric_charge_quantity)
            binding.gasVolume.setHint(R.string.ah)
            binding.txtPrice.setText(R.string.electricity_price)
            binding.gasPrice.setHint(R.string.dpah)
            binding.discount.setHint(R.string.dpah)
        }
        // For electric entries the grade picker row is hidden along with the grade text.
        binding.ivGasTypeContainer.visibility = if (gas) View.VISIBLE else View.GONE
    }

    private fun bindGasType(item: CategoryItem?) {
        // A null lookup result leaves the previous icon and title on screen.
        if (item == null) return
        binding.ivGasType.setImageResource(item.iconResId)
        binding.txtGasType.setText(item.title)
    }

    private fun bindScooter(
        key: String?,
        icon: String?
    ) {
        // Both values may be null. They are passed straight to the shared binder in BaseActivity.
        BaseActivity.Companion.bindView(binding.txtScooter, binding.ivScooter, key, icon)
    }

    companion object {
        /**
         * Creates a new instance of FuelRecordFragment.
         *
         * @param record existing fuel record to edit; null for adding a new record
         */
        fun newInstance(record: FuelData? = null): FuelRecordFragment {
            // The record and editMode are set on the instance fields, before the fragment is
            // attached.
            val fragment = FuelRecordFragment()
            if (record != null) {
                fragment.record = record
                fragment.editMode = true
            } else {
                fragment.editMode = false
            }
            return fragment
        }
    }
}
