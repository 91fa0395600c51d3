/*
 * Lets the user add a new vehicle record or edit an existing one. bindForm fills the form, either
 * from the passed VehicleData or from the first entry of each category list, and wires up the
 * pickers, the date field and the save button. saveVehicle checks the name and license, builds a
 * VehicleData and hands it to viewModel; on edit it also renames linked maintenance and fuel
 * records and the selected-scooter preference. Scooter-icon vehicles with a new or changed plate
 * go through renameInspectionData before returning to the main page; all others return at once.
 * The pickers and onActivityResult write the shared icon, gasStation and gasType values, which
 * saveVehicle later reads.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.binding.GarageRecordBinding
import app.data.VehicleData
import app.picker.CategoryPickerFragment
import app.util2.BitmapUtils
import app.util2.DateUtils
import app.util2.ImagePickerUtils
import app.util2.PreferenceStore
import app.util2.ToastUtils
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.DalmeVia.ScooterHelper.model.InspectionDataDoc
import com.DalmeVia.ScooterHelper.ui.BaseActivity
import app.storage.Save
import app.task.InspectionDataTask
import app.dialog.DatePickerFragment

/**
 * Which mode the form opens in is decided only by newInstance; bindForm and saveVehicle branch on
 * editMode.
 */
class VehicleEditFragment : ModeFragment() {

    /**
     * Holds the name as loaded in edit mode and stays null in add mode. hasDuplicateName uses it
     * so a vehicle may keep its own name, and saveVehicle uses it as the old key when renaming
     * linked data.
     */
    private var originalName: String? = null

    private var vehicle: VehicleData? = null
    private var productDate: String? = null
    private lateinit var binding: GarageRecordBinding
    /**
     * Holds the plate as loaded. saveVehicle compares against it to decide whether inspection data
     * must be fetched again, and renameInspectionData drops the map entry stored under it.
     */
    private var originalLicense: String = ""

    companion object {
        /**
         * A non-null vehicle opens the edit form with its values; null opens a blank add form.
         */
        fun newInstance(vehicle: VehicleData? = null): VehicleEditFragment {
            return VehicleEditFragment().apply {
                if (vehicle != null) {
                    this.vehicle = vehicle
                    editMode = true
                } else {
                    editMode = false
                }
            }
        }
    }

    /**
     * Built on first tap and reused afterwards. The "ic_photo" entry opens the image picker with
     * request code 111, which onActivityResult handles; any other entry stores its icon key and
     * shows it at once.
     */
    private val iconPicker by lazy {
        CategoryPickerFragment().apply {
            categories = viewModel.scooterCategories
            onItemClick = { item, _ ->
                if (item.icon == "ic_photo") {
                    this@VehicleEditFragment.startActivityForResult(
                        ImagePickerUtils.createPickImageIntent(activity),
                        111
                    )
                } else {
                    this@VehicleEditFragment.icon = item.icon ?: ""
                    BaseActivity.bindView(
                        null,
                        this@VehicleEditFragment.binding.ivScooter,
                        null,
                        this@VehicleEditFragment.icon
                    )
                }
            }
        }
    }

    /**
     * Stores the chosen key, then refreshes the row, which may also clear or reset gasType.
     */
    private val gasStationPicker by lazy {
        CategoryPickerFragment().apply {
            categories = viewModel.gasStationCategories
            onItemClick = { item, _ ->
                gasStation = item.key
                updateGasStation(viewModel.findGasStationCategory(gasStation))
            }
        }
    }

    private val gasTypePicker by lazy {
        CategoryPickerFragment().apply {
            categories = viewModel.gasTypeCategories
            onItemClick = { item, _ ->
                gasType = item.key
                updateGasType(viewModel.findGasTypeCategory(gasType))
            }
        }
    }

    /**
     * In edit mode the entry under the old plate is removed first, so afterwards the shared map
     * holds data only under the new plate. The fragment closes only inside the task callback,
     * after the map has been updated and saved.
     */
    private fun renameInspectionData(licensePlateNumber: String) {
        val inspectionDataDoc = InspectionDataDoc.getInstance()
        if (editMode) {
            inspectionDataDoc.inspectionDataMap.remove(originalLicense)
        }

        this.hideKeyboard()
        this.updateActionBar()

        InspectionDataTask { data ->
            val activity = safeActivity
            if (activity != null && !activity.isFinishing) {
                activity.hideProgressBar()
            }

            // A null result removes any entry under the new plate instead of storing an empty one.
            if (data != null) {
                inspectionDataDoc.inspectionDataMap[licensePlateNumber] = data
            } else {
                inspectionDataDoc.inspectionDataMap.remove(licensePlateNumber)
            }

            // Persists the whole shared document, not just the changed entry.
            Save.save("inspection_data", inspectionDataDoc)
            closeAfterSave()
        }.execute(licensePlateNumber)
    }

    private fun closeAfterSave() {
        safeActivity?.isFinishing
        showMainPage()
    }

    /**
     * Needs binding to be inflated, so it is called from onViewCreated.
     */
    private fun bindForm() {
        if (editMode) {
            originalName = vehicle?.scooter
            icon = vehicle?.category ?: ""
            gasStation = vehicle?.gasStation ?: ""
            gasType = vehicle?.gasType ?: ""
            originalLicense = vehicle?.license ?: ""
            // Reused as the date picker's initial value in edit mode.
            productDate = vehicle?.productDate

            binding.name.setText(originalName)
            binding.brand.setText(vehicle?.brand)
            binding.license.setText(originalLicense)
            binding.productDate.setText(productDate)
        } else {
            // In add mode an empty category list yields an empty key. The find lookups below may
            // then return null, and the update methods return early, leaving those rows as the
            // layout set them.
            icon = viewModel.scooterCategories.firstOrNull()?.icon ?: ""
            gasStation = viewModel.gasStationCategories.firstOrNull()?.key ?: ""
            gasType = viewModel.gasTypeCategories.firstOrNull()?.key ?: ""
        }

        updateGasStation(viewModel.findGasStationCategory(gasStation))
        updateGasType(viewModel.findGasTypeCategory(gasType))
        BaseActivity.bindView(
            null,
            binding.ivScooter,
            null,
            icon
        )

        // The picker targets this fragment with request code 1, so the chosen date arrives through
        // onActivityResult. It starts at the stored date in edit mode and at today otherwise.
        binding.productDate.setOnClickListener {
            val activity = activity
            if (activity == null || activity.isFinishing) return@setOnClickListener
            DatePickerFragment.newInstance(if (editMode) 1 else 0, if (editMode) productDate else DateUtils.today).apply {
                setTargetFragment(this@VehicleEditFragment, 1)
                show(
                    activity.supportFragmentManager,
                    DatePickerFragment::class.java.name
                )
            }
        }

        binding.ivScooterContainer.setOnClickListener { iconPicker.showIfNotAdded(activity?.supportFragmentManager) }
        binding.ivGasStationContainer.setOnClickListener { gasStationPicker.showIfNotAdded(activity?.supportFragmentManager) }
        binding.ivGasTypeContainer.setOnClickListener { gasTypePicker.showIfNotAdded(activity?.supportFragmentManager) }

        binding.fab.setOnClickListener {
            saveVehicle()
        }
    }

    /**
     * Example: editing "Red" and keeping "Red" gives false even though the list contains it;
     * typing "Blue" while another vehicle is named "Blue" gives true. In add mode originalName is
     * null, so any match counts. A null list gives false.
     */
    private fun hasDuplicateName(name: String): Boolean {
        return viewModel.vehicleLiveData.value?.any {
            name != originalName && name == it.scooter
        } ?: false
    }

    /**
     * Works only in edit mode, since a new form has no vehicle. It returns to the main page right
     * after asking viewModel to delete.
     */
    private fun confirmDelete() {
        val activity = activity
        if (activity == null || activity.isFinishing) return
        val targetVehicle = vehicle ?: return

        AlertDialog.Builder(activity)
            .setTitle(R.string.delete)
            .setMessage(R.string.delete_msg_garage)
            .setPositiveButton(R.string.delete) { _, _ ->
                viewModel.deleteVehicleData(
                    targetVehicle,
                    viewModel.vehicleMfLiveData.value?.second,
                    viewModel.vehicleMfLiveData.value?.third
                )
                showMainPage()
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    /**
     * The checks run in order (empty name, duplicate name, missing license), and the first failure
     * shows a toast and a field error and stops the save.
     */
    private fun saveVehicle() {
        val name = binding.name.text.toString()
        if (name.isEmpty()) {
            ToastUtils.show(context, R.string.empty_msg_name)
            binding.name.error = getString(R.string.empty_msg_name)
            return
        }

        if (hasDuplicateName(name)) {
            ToastUtils.show(context, R.string.already_exist)
            binding.name.error = getString(R.string.already_exist)
            return
        }

        var licensePlate = binding.license.text.toString()
        // A license is required only for the "ic_scooter" icon; other icons, including a picked
        // photo, may be saved without a plate.
        val isScooter = icon == "ic_scooter"
        if (licensePlate.isNotEmpty()) {
            // Trim leading and trailing whitespace and control characters
            licensePlate = licensePlate.trim { it <= ' ' }
        } else {
            if (isScooter) {
                ToastUtils.show(context, R.string.empty_msg_license)
                binding.license.error = getString(R.string.empty_msg_license)
                return
            }
        }

        val brand = binding.brand.text.toString()
        val date = binding.productDate.text.toString()

        // Keeping the loaded id lets the update target the same record; new vehicles start
        // unselected.
        val newVehicle = VehicleData(
            id = vehicle?.id,
            scooter = name,
            brand = brand,
            license = licensePlate,
            productDate = date,
            category = icon,
            gasType = gasType,
            gasStation = gasStation,
            selected = if (editMode) vehicle?.selected else "false"
        )

        if (editMode) {
            // Linked records are rekeyed from the old name to the new one, for example from "Red"
            // to "Blue", before the vehicle itself is updated.
            originalName?.let { oldName ->
                viewModel.updateMaintenanceDataByVehicle(oldName, name)
                viewModel.updateFuelDataByVehicle(oldName, name)
            }
            val prefs = PreferenceStore
            // Keeps the selected-scooter preference pointing at the renamed vehicle.
            if (originalName == prefs.getSelectedScooterName()) {
                prefs.setSelectedScooter(name, icon)
            }
            viewModel.updateVehicleData(newVehicle)

            // Example: the plate "ABC" left unchanged closes at once; a change to "XYZ" fetches
            // inspection data for "XYZ" first.
            if (isScooter && licensePlate.isNotEmpty() && licensePlate != originalLicense) {
                renameInspectionData(licensePlate)
            } else {
                closeAfterSave()
            }
        } else {
            // The first vehicle ever added becomes the selected one.
            if (viewModel.vehicleLiveData.value.isNullOrEmpty()) {
                PreferenceStore.setSelectedScooter(name, icon)
            }
            viewModel.insertVehicleData(newVehicle)

            if (isScooter && licensePlate.isNotEmpty()) {
                renameInspectionData(licensePlate)
            } else {
                closeAfterSave()
            }
        }
    }

    private fun updateGasStation(item: CategoryItem?) {
        val data = item ?: return
        // Battery power has no gas type, so this flag controls both the clearing below and the
        // visibility of the gas type rows.
        val isBattery = gasStation == "battery"
        binding.ivGasStation.setImageResource(data.iconResId)
        binding.txtGasStation.setText(data.title)
        binding.gasTypeText.visibility = if (!isBattery) View.VISIBLE else View.GONE

        // Battery power has no gas type, so gasType is cleared and its selector hidden. Back on
        // fuel with no gas type, the selector shows and keeps the first type.
        if (isBattery) {
            gasType = ""
        } else if (gasType.isEmpty()) {
            gasType = viewModel.gasTypeCategories.firstOrNull()?.key ?: ""
            updateGasType(viewModel.findGasTypeCategory(gasType))
        }
        binding.ivGasTypeContainer.visibility = if (!isBattery) View.VISIBLE else View.GONE
    }

    /**
     * A null item leaves the row unchanged.
     */
    private fun updateGasType(item: CategoryItem?) {
        val data = item ?: return
        binding.ivGasType.setImageResource(data.iconResId)
        binding.txtGasType.setText(data.title)
    }

    /**
     * Intents that arrive without data are ignored for both request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (intent == null) return

        when (requestCode) {
            // Picked photo for the vehicle icon
            111 -> if (resultCode == Activity.RESULT_OK) {
                // The picked bitmap is shown at once and stored in icon as Base64 PNG text, so
                // icon can hold either a category key or image data, and saveVehicle saves it as
                // the category.
                ImagePickerUtils.getBitmapFromResult(this.activity, resultCode, intent)?.let { bitmap ->
                    binding.ivScooter.setImageBitmap(bitmap)
                    icon = Base64.encodeToString(
                        BitmapUtils.toPngBytes(bitmap),
                        Base64.DEFAULT
                    )
                }
            }
            // Date chosen in the date picker
            1 -> binding.productDate.setText(intent.getStringExtra("DATE_PICKER_DIALOG_INTENT_KEY"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = GarageRecordBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The delete choice opens a confirmation dialog first; the item is still passed on to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.trash) {
            confirmDelete()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here, after the view exists, because bindForm writes into binding.
        bindForm()
    }
}
