/*
 * Holds vehicle, fuel, maintenance and category data for the UI and sends every change through a
 * Repository. Each write method starts a coroutine on Dispatchers.IO, calls the repository, then
 * re-reads the affected table through a post helper, which pushes the full list into its LiveData
 * with postValue. Report and vehicle-summary requests bundle several lists into one Pair or Triple
 * so they arrive together. The fixed category lists exist only after loadDefaultCategories runs,
 * and the find methods and vehicle deletion read the last delivered list, so they see nothing
 * until the load started in init has been delivered.
 */
package app.viewmodel

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.ScooterHelperApp
import com.DalmeVia.ScooterHelper.model.CategoryItem
import app.data.CategoryData
import app.data.FuelData
import app.data.MaintenanceData
import app.data.VehicleData
import repository.Repository
import app.util2.DateUtils
import app.util2.PreferenceStore
import app.util2.ValueHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel: ViewModel() {

    private val app = ScooterHelperApp.instance

    /**
     * One Repository per ViewModel; it is public, and every read and write in this class goes
     * through it.
     */
    val repository = Repository()

    // LiveData 定義
    val maintenanceLiveData = MutableLiveData<List<MaintenanceData>>()
    val fuelLiveData = MutableLiveData<List<FuelData>>()
    val vehicleLiveData = MutableLiveData<List<VehicleData>>()
    /**
     * Carries a caller-chosen vehicle list together with all maintenance and fuel records, and is
     * filled only by loadVehicleMfData.
     */
    val vehicleMfLiveData = MutableLiveData<Triple<List<VehicleData>, List<MaintenanceData>, List<FuelData>>>()
    val reportLiveData = MutableLiveData<Pair<List<MaintenanceData>, List<FuelData>>>() // 報表專用
    val categoryLiveData = MutableLiveData<List<CategoryData>>()
    val floatLiveData = MutableLiveData<Float>()
    val mileageLiveData = MutableLiveData<Float>()
    val stringLiveData = MutableLiveData<String>()
    val booleanLiveData = MutableLiveData<Boolean>()

    // 類別列表
    val categories: MutableList<CategoryItem> = mutableListOf()
    /**
     * Nothing in this class adds to categories or scooters; findCategory and findScooter only
     * search whatever other code has put in them.
     */
    val scooters: MutableList<CategoryItem> = mutableListOf()
    /**
     * The three lists below are replaced with new lists, not cleared, each time
     * loadDefaultCategories runs; until then they are empty and their find methods return null.
     */
    var gasStationCategories: List<CategoryItem> = ArrayList()
        private set
    var gasTypeCategories: List<CategoryItem> = ArrayList()
        private set
    var scooterCategories: List<CategoryItem> = ArrayList()
        private set

    var fuelPriceA: Float = 0f
    var fuelPriceB: Float = 0f
    var fuelPriceC: Float = 0f
    var fuelPriceD: Float = 0f

    var selectedScooterName: String
    var selectedScooterIcon: String
    /**
     * Reads and writes go straight to ValueHolder.value, so this page index is not stored in the
     * ViewModel and every instance sees the same value.
     */
    var currentPage: Int
        get() = ValueHolder.value
        set(value) { ValueHolder.value=value }
    var darkMode: Boolean = false

    init {
        val prefStore = PreferenceStore
        // Both are read once, at construction.
        selectedScooterName = prefStore.getSelectedScooterName()
        selectedScooterIcon = prefStore.getSelectedScooterIcon()

        // The four reads run one after another in this coroutine, and each list is posted as soon
        // as it is read, so observers may receive maintenance before vehicles.
        CoroutineScope(Dispatchers.IO).launch {
            postMaintenance()
            postFuel()
            postVehicles()
            postCategories()
        }
    }
    
    // LiveData 更新輔助方法
    @WorkerThread
    private fun postMaintenance() {
        // postValue is used because these helpers run on IO threads; if several posts land before
        // the main thread handles them, observers get only the latest value.
        maintenanceLiveData.postValue(repository.getAllMaintenance())
    }

    @WorkerThread
    private fun postFuel() {
        fuelLiveData.postValue(repository.getAllFuel())
    }

    @WorkerThread
    private fun postVehicles() {
        vehicleLiveData.postValue(repository.getAllVehicles())
    }

    @WorkerThread
    private fun postCategories() {
        categoryLiveData.postValue(repository.getAllCategories())
    }

    // 報表專用方法: 載入指定日期範圍的保養與加油資料
    fun loadReportData(startDate: String, endDate: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // Both queries finish before the single post, so the maintenance and fuel lists an
            // observer receives always come from the same date range.
            val maintenanceList = repository
                .getMaintenanceByDate(startDate, endDate)
            val fuelList =
                repository.getFuelByDate(startDate, endDate)
            
            // 將資料一次性傳遞給 UI 執行緒
            reportLiveData.postValue(Pair(maintenanceList, fuelList))
        }
    }

    // 將傳入的車輛列表與全部保養、加油資料一起發布
    fun loadVehicleMfData(list: List<VehicleData>) {
        CoroutineScope(Dispatchers.IO).launch {
            // These values are read from repository properties when the coroutine runs and are not
            // filtered by the passed vehicles; the passed list is forwarded unchanged.
            val maintenances = repository.maintenanceList
            val fuels = repository.fuelList
            vehicleMfLiveData.postValue(Triple(list, maintenances, fuels))
        }
    }

    // Build the default categories
    fun loadDefaultCategories(context: Context) {
        // Keys are fixed literals while labels come from string resources, so stored records keep
        // matching keys while the displayed names follow the context's locale.
        gasTypeCategories = ArrayList<CategoryItem>().apply {
            add(CategoryItem("98無鉛汽油", context.getString(R.string.fuel_98), R.drawable.ic_fuel_98))
            add(CategoryItem("95無鉛汽油", context.getString(R.string.fuel_95), R.drawable.ic_fuel_95))
            add(CategoryItem("92無鉛汽油", context.getString(R.string.fuel_92), R.drawable.ic_fuel_92))
            add(CategoryItem("超級柴油", context.getString(R.string.fuel_sd), R.drawable.ic_fuel_super_diesel))
        }

        // A vehicle or fuel record keeps one of these station keys as its gas station and one of
        // the grade keys above as its gas type.
        gasStationCategories = ArrayList<CategoryItem>().apply {
            add(CategoryItem("cpc", context.getString(R.string.gas_station_cpc), R.drawable.ic_gas_station_cpc))
            add(CategoryItem("fpc", context.getString(R.string.gas_station_fpcc), R.drawable.ic_gas_station_fpc))
            add(CategoryItem("battery", context.getString(R.string.battery_station), R.drawable.ic_battery))
        }

        // Unlike the two lists above, these entries are built from a label and an icon name, with
        // no drawable id.
        scooterCategories = ArrayList<CategoryItem>().apply {
            add(CategoryItem(context.getString(R.string.scooters), "ic_scooter"))
            add(CategoryItem(context.getString(R.string.cars), "ic_car"))
            add(CategoryItem(context.getString(R.string.choose_image), "ic_photo"))
        }
    }

    // Insert a default vehicle
    fun insertDefaultVehicle() {
        val name = app.getString(R.string.app_name)
        // The preference is written right away, while the insert finishes later on an IO thread,
        // so for a moment the selected name may not yet appear in vehicleLiveData.
        PreferenceStore.setSelectedScooter(name, "ic_scooter")
        // The gas type key "95無鉛汽油", station key "cpc" and icon "ic_scooter" must match the keys built
        // in `loadDefaultCategories`, or the find methods return null for this vehicle.
        insertVehicleData(
            VehicleData(
                null,
                name,
                "",
                "",
                DateUtils.getToday(),
                "ic_scooter",
                "95無鉛汽油",
                "cpc",
                "true"
            )
        )
    }

    // 資料操作方法
    // ==============
    fun insertCategoryData(data: CategoryData) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.insertCategory(data)
            postCategories()
        }
    }

    // 先刪除 deleteData (若有) 再寫入 data
    fun insertCategoryList(data: List<CategoryData>, deleteData: List<CategoryData>? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            // Deletion runs before insertion in the same coroutine, so an item in both lists is
            // deleted first and then inserted again; a null or empty deleteData skips the delete
            // call.
            deleteData?.let { if (it.isNotEmpty()) repository.deleteCategories(data = it) }
            repository.insertCategories(data)
            postCategories()
        }
    }

    fun insertVehicleData(data: VehicleData) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.insertVehicle(data)
            postVehicles()
        }
    }

    fun insertFuelData(data: FuelData) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.insertFuel(data)
            postFuel()
        }
    }

    fun insertMaintenanceData(data: MaintenanceData) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.insertMaintenance(data)
            postMaintenance()
        }
    }

    fun updateCategoryData(data: CategoryData) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.updateCategory(data)
            postCategories()
        }
    }

    // 只有 id 相符的車輛設為選取, 其餘取消選取
    fun updateVehicleSelection(vehicleId: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on the IO thread against the last delivered list; if nothing has been posted
            // yet, no vehicle is updated. The `selected` flag is stored as the string "true" or
            // "false", and exactly the vehicle whose id equals `vehicleId` gets "true".
            vehicleLiveData.value?.forEach {
                it.selected = if (it.id == vehicleId) "true" else "false"
                repository.updateVehicle(it)
            }
            // All three lists are re-posted after the selection change, not only vehicles.
            postVehicles()
            postMaintenance()
            postFuel()
        }
    }

    fun updateVehicleData(data: VehicleData) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.updateVehicle(data)
            postVehicles()
        }
    }

    fun updateFuelData(data: FuelData) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.updateFuel(data)
            postFuel()
        }
    }

    fun updateMaintenanceData(data: MaintenanceData) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.updateMaintenance(data)
            postMaintenance()
        }
    }

    fun deleteCategoryData(data: CategoryData) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.deleteCategory(data)
            postCategories()
        }
    }

    /**
     * The caller passes the maintenance and fuel lists to scan; a null list skips that kind of
     * record.
     */
    fun deleteVehicleData(data: VehicleData, maintenance: List<MaintenanceData>?, fuel: List<FuelData>?) {
        CoroutineScope(Dispatchers.IO).launch {
            // The name is captured before the delete. Maintenance and fuel records are matched on
            // their scooter field against it, and each match is removed through its own delete
            // method, which starts a separate coroutine and re-posts its list once per record.
            val name = data.scooter
            repository.deleteVehicle(data)
            maintenance?.filter { it.scooter == name }?.forEach { deleteMaintenanceData(it) }
            fuel?.filter { it.scooter == name }?.forEach { deleteFuelData(it) }
            postVehicles()
        }
        // The delete above runs in the background and posts its refreshed list later, so the
        // removed vehicle is left out of the list held now.
        val remaining = vehicleLiveData.value?.filter { it.id != data.id } ?: return
        // Deleting the last vehicle inserts the default vehicle, which also becomes the selection.
        if (remaining.isEmpty()) {
            insertDefaultVehicle()
            return
        }
        val selectedName = PreferenceStore.getSelectedScooterName()
        // A removed selection moves to the first remaining vehicle.
        (remaining.firstOrNull { vehicle -> vehicle.scooter == selectedName } ?: remaining.first()).let {
            // Only the preference changes here; this method does not update the vehicles' stored
            // selected flags.
            PreferenceStore.setSelectedScooter(it.scooter, it.category)
        }
    }

    fun deleteFuelData(data: FuelData) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.deleteFuel(data)
            postFuel()
        }
    }

    fun deleteMaintenanceData(data: MaintenanceData) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.deleteMaintenance(data)
            postMaintenance()
        }
    }

    // 根據新的車輛名稱更新對應的加油資料
    fun updateFuelDataByVehicle(vehicle: String, newName: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // This loop only writes through the repository and posts nothing, so fuelLiveData
            // keeps the old names until a later call re-posts fuel.
            repository.getFuelByVehicle(vehicle).forEach {
                it.scooter = newName
                repository.updateFuel(it)
            }
        }
    }

    // 根據新的車輛名稱更新對應的保養資料
    fun updateMaintenanceDataByVehicle(vehicle: String, newName: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // Same pattern for maintenance; the vehicle record itself is not renamed here.
            repository.getMaintenanceByVehicle(vehicle).forEach {
                it.scooter = newName
                repository.updateMaintenance(it)
            }
        }
    }

    /**
     * Matches the scooter name against the last delivered list. It returns null for a null or
     * empty name, before any list is delivered, or when nothing matches, and the first match wins
     * if names repeat.
     */
    fun findVehicle(name: String?): VehicleData? {
        if (name.isNullOrEmpty()) return null
        return vehicleLiveData.value?.firstOrNull { it.scooter == name }
    }

    /**
     * Each find method returns null for a null or empty key and otherwise returns the first entry
     * whose key matches exactly.
     */
    fun findGasStationCategory(key: String?): CategoryItem? {
        if (key.isNullOrEmpty()) return null
        return gasStationCategories.firstOrNull { it.key == key }
    }

    fun findCategory(key: String?): CategoryItem? {
        if (key.isNullOrEmpty()) return null
        // This searches `categories`, not `scooterCategories`.
        return categories.firstOrNull { it.key == key }
    }

    fun findScooter(key: String?): CategoryItem? {
        if (key.isNullOrEmpty()) return null
        return scooters.firstOrNull { it.key == key }
    }

    fun findGasTypeCategory(key: String?): CategoryItem? {
        if (key.isNullOrEmpty()) return null
        return gasTypeCategories.firstOrNull { it.key == key }
    }
}
