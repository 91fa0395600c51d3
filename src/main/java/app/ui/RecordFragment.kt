/*
 * Creates or edits one scooter maintenance record. newInstance stores the record and sets editMode
 * before the fragment is shown. onCreateView inflates the binding, and onViewCreated then calls
 * bindRecord, which fills the form and wires the click handlers. The scooter and category pickers
 * and the date dialog write their choices back into the fragment's stored keys and the date field.
 * Saving checks the inputs and then inserts or updates through viewModel, and the trash menu item
 * deletes after a confirmation; each path returns to showMainPage.
 */
package app.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.binding.MaintenanceRecordBinding
import app.data.MaintenanceData
import app.dialog.DatePickerFragment
import app.picker.CategoryPickerFragment
import app.util2.DateUtils
import app.util2.DisplayUtils
import app.util2.DrawableUtils
import app.util2.PreferenceStore
import app.util2.ToastUtils
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.DalmeVia.ScooterHelper.ui.BaseActivity

class RecordFragment : ModeFragment() {
    private lateinit var binding : MaintenanceRecordBinding
    private var record: MaintenanceData? = null
    /**
     * Built on first tap and reused afterwards, so viewModel.scooters is read only once. A click
     * stores the item's key first, and then shows that item's title and icon.
     */
    private val scooterPicker : CategoryPickerFragment by lazy {
        CategoryPickerFragment().apply {
            setCategories(viewModel.scooters)
            setOnItemClick { item, _ ->
                setScooter(item.key)
                showScooter(item)
            }
        }
    }
    /**
     * Like scooterPicker, this reads viewModel.categories only once, on first use.
     */
    private val categoryPicker : CategoryPickerFragment by lazy {
        CategoryPickerFragment().apply {
            setCategories(viewModel.categories)
            setOnItemClick { item, _ ->
                showCategory(item)
                setCategory(item.key)
                setCategoryUuid(item.uuid.orEmpty())
            }
        }
    }

    companion object Factory{
        /**
         * The category arguments are stored only when a record is given. Without a record,
         * editMode is false and both arguments are ignored.
         */
        fun newInstance(record : MaintenanceData? = null, category : String? = null, categoryUuid : String? = null) : RecordFragment{
            return RecordFragment().apply {
                record?.run {
                    this@apply.record = this
                    editMode = true
                    this@apply.setCategory(category ?: "")
                    this@apply.setCategoryUuid(categoryUuid ?: "")
                }?:run{
                    editMode = false
                }
            }
        }
    }

    /**
     * In edit mode the fields come from the record, with nulls shown as 0 or left empty. A new
     * record starts with the selected scooter from preferences, the first category, amount "0" and
     * today's date. An empty category list gives an empty key and uuid.
     */
    private fun bindRecord() {
        if (editMode) {
            setScooter(record?.scooter ?: "")
            setCategory(record?.category ?: "")
            setCategoryUuid(record?.categoryUuid ?: "")
            binding.etDollar.setText((record?.dollar ?: 0).toString())
            binding.etDate.setText(record?.date)
            binding.etKm.setText(DisplayUtils.formatFloat(record?.km ?: 0f))
            // The reminder is stored as an Int, so only 1 ticks the box and any other value leaves
            // it unticked.
            binding.cbReminder.isChecked = record?.reminder == 1
            binding.etReminder.setText(DisplayUtils.formatFloat(record?.reminderKm?:0f))
            binding.etBrand.setText(record?.brand)
            binding.etNote.setText(record?.note)
        } else {
            setScooter(PreferenceStore.instance.selectedScooterName)
            val item = viewModel.categories.firstOrNull()
            setCategory(item?.key ?: "")
            setCategoryUuid(item?.uuid ?: "")
            binding.etDollar.setText("0")
            binding.etDate.setText(DateUtils.getToday())
        }
        // Looks the items up again by their stored keys. If a lookup finds nothing, the show
        // methods return early and the views keep their layout content.
        showScooter(viewModel.findScooter(getScooter()))
        showCategory(viewModel.findCategory(getCategory()))
        binding.run {
            etDate.setOnClickListener { view -> showDatePicker(view) }
            scooterContainer.setOnClickListener{ v -> showScooterPicker(v) }
            categoryContainer.setOnClickListener{ v -> showCategoryPicker(v) }
            fab.setOnClickListener { view -> saveRecord(view) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is lateinit, so this must run before onViewCreated calls bindRecord.
        binding = MaintenanceRecordBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindRecord()
    }

    private fun showDatePicker(view: View){
        activity?.run{
            if(!isFinishing) {
                // Passes 1 for editing or 0 for a new record, along with the current date text.
                // Request code 1 is the case that onActivityResult handles.
                DatePickerFragment.newInstance(if (editMode) 1 else 0,binding.etDate.text.toString()).apply {
                    setTargetFragment(this@RecordFragment, 1)
                    show(supportFragmentManager, DatePickerFragment::class.java.name)
                }
            }
        }
    }

    private fun showScooterPicker(view: View){
        scooterPicker.showIfNotAdded(activity?.supportFragmentManager)
    }

    private fun showCategoryPicker(view: View){
        categoryPicker.showIfNotAdded(activity?.supportFragmentManager)
    }

    private fun saveRecord(view: View){
        saveEdits()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.trash -> confirmDelete()
        }
        // After a trash tap starts the dialog, the call still falls through to the superclass.
        return super.onOptionsItemSelected(item)
    }

    private fun confirmDelete(){
        activity?.run{
            if(!isFinishing) {
                // A new record has nothing to delete, so no dialog is shown.
                val record = record ?: return@run
                AlertDialog.Builder(this@run)
                    .setTitle(R.string.delete)
                    .setMessage(R.string.delete_msg_record)
                    .setPositiveButton(R.string.delete) { dialog, which ->
                        deleteRecord(
                            record,
                            dialog,
                            which
                        )
                    }
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show()
            }
        }
    }

    private fun deleteRecord(maintenanceData: MaintenanceData, dialog: DialogInterface, which : Int) {
        viewModel.deleteMaintenanceData(maintenanceData)
        showMainPage()
    }

    /**
     * The checks run in order: km first, then the reminder value, then number parsing. Each
     * failure shows a toast and saves nothing. Example: km "120", reminder unticked, reminder text
     * "" and dollar "" give reminderKm 0f and dollar 0, and the record is saved.
     */
    private fun saveEdits(){
        val km = binding.etKm.text.toString()
        if(isBlankOrZero(km)) {
            ToastUtils.showToast(context, R.string.empty_msg_km)
            binding.etKm.error = getString(R.string.empty_msg_km)
        }else{
            val isReminder = binding.cbReminder.isChecked
            // This value is parsed even when the reminder box is unticked, so text such as "abc"
            // still blocks saving.
            val reminderKm = (binding.etReminder.text.toString().ifEmpty { "0" }).toFloatOrNull() ?: run {
                ToastUtils.showToast(context, R.string.toast_format_error)
                return
            }
            if (isReminder && reminderKm <= 0) {
                ToastUtils.showToast(context, R.string.empty_msg_reminder_km)
                binding.etReminder.error = getString(R.string.empty_msg_reminder_km)
            }else {
                val dollarStr = binding.etDollar.text.toString().ifEmpty { "0" }
                try {
                    val dollar = dollarStr.toInt()
                    val kmValue = km.toFloat()
                    // For a new record the id is null. The arguments are positional, so their
                    // order must follow the MaintenanceData constructor.
                    val maintenance = MaintenanceData(
                        record?.id,
                        dollar,
                        getCategory(),
                        kmValue,
                        binding.etBrand.text.toString(),
                        binding.etDate.text.toString(),
                        if (isReminder) 1 else 0,
                        reminderKm,
                        getScooter(),
                        binding.etNote.text.toString(),
                        getCategoryUuid(),
                    )
                    // editMode picks between update and insert. It was fixed when newInstance was
                    // called.
                    if (editMode) {
                        viewModel.updateMaintenanceData(maintenance)
                    } else {
                        viewModel.insertMaintenanceData(maintenance)
                    }
                    showMainPage()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showToast(context, R.string.toast_format_error)
                }
            }
        }
    }

    private fun showCategory(item: CategoryItem?){
        // A null item leaves the current icon and title unchanged.
        item?:return
        binding.apply {
            ivCategory.setImageResource(
                DrawableUtils.getDrawableId(
                context,
                item.icon
            ))
            txtCategory.text = item.title
        }
    }

    private fun showScooter(item: CategoryItem?){
        item?:return
        BaseActivity.bindView(binding.txtScooter, binding.ivScooter, item.key, item.icon)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result without data is ignored. resultCode is never checked, so only the presence of
        // data decides whether the date changes.
        data?:return
        when(requestCode){
            // Date picked in DatePickerFragment
            1 -> binding.etDate.setText(data.getStringExtra("DATE_PICKER_DIALOG_INTENT_KEY"))
        }
    }


}
