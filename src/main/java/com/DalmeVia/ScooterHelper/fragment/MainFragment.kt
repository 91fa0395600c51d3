/*
 * Drives the home screen, which shows either a dashboard for the selected scooter or a grid menu,
 * chosen by the integer preference main_ui. After the view is inflated, onActivityCreated calls
 * setupViews. setupViews fills the fuel price table from stored preference strings and may start a
 * price fetch or a full update. It then builds either the dashboard, through refreshFuelStats
 * (which loads inspection data and the registration card before summing database rows), or the
 * grid. Price work reports back through the FuelPriceFetcher and FuelPriceUpdater listener
 * methods: onPricesReady may start a full update, and onWidgetFallback redraws the prices. The
 * database helper, the scooter list with its picker adapter, the inspection map and the cursor
 * position are fields filled during setup and read later by click handlers.
 */
package com.DalmeVia.ScooterHelper.fragment

import views.ViewIds
import app.adapter.CircleImageTextViewAdapter
import adapter.GridAdapter
import app.database.ScooterDatabaseHelper
import app.util.AppPrefs
import app.util2.BillingManager
import app.util.CursorUtils
import app.util2.DateUtils
import app.util2.DisplayUtils
import app.util.NetworkUtils
import app.util.TimeUtils
import app.util.ToastHelper
import app.util.ValueTracker
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.DalmeVia.ScooterHelper.BaseActivity
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.DalmeVia.ScooterHelper.model.GridItem
import com.DalmeVia.ScooterHelper.model.InspectionData
import com.DalmeVia.ScooterHelper.model.InspectionDataDoc
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import de.hdodenhof.circleimageview.CircleImageView
import quameza.FuelPriceFetcher
import quameza.FuelPriceUpdater
import net.cachapa.expandablelayout.ExpandableLayout
import prefs.PreferenceStore
import app.util.formatPriceWithUnit
import app.util.setLeftDrawable

/**
 * 首頁
 */
class MainFragment : BaseFragment(), FuelPriceUpdater.FuelUpdateListener, FuelPriceFetcher.FetchCallback {
    /**
     * Created lazily by refreshLicenseCards or by dashboard setup and closed in onDestroy; it
     * stays null in grid mode, so every query goes through a null-checked call.
     */
    private var database: ScooterDatabaseHelper? = null
    /**
     * Adapter for the scooter picker dialog, built in dashboard setup only when both a context and
     * the scooter list are available.
     */
    private var categoryAdapter: CircleImageTextViewAdapter? = null
    /**
     * Scooter list the picker adapter is built from; the dialog's click index is looked up in this
     * same list, so the two must stay in step.
     */
    private var categories: List<CategoryItem>? = null
    /**
     * Inspection records keyed by license plate, read again from the shared document each time
     * refreshFuelStats runs.
     */
    private var inspectionDataMap: HashMap<String, InspectionData>? = null
    /**
     * Row position of the selected scooter's cursor after moveToFirst, passed to
     * ScooterDetailFragment when the inspection card or query text is tapped.
     */
    private var cursorPosition = 0

    /**
     * Runs after onCreateView, so the requireView calls inside setupViews find the inflated
     * layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
        hideNavigation()
    }

    /**
     * attachToRoot is false because the fragment framework attaches the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper is closed only here. refreshLicenseCards and setupViews (in dashboard mode)
        // create it when it is null.
        database?.close()
    }

    override fun onResume() {
        super.onResume()
        if (!BillingManager.isPurchased()) {
            val ts = PreferenceStore.getLong("10000000")
            val curTs = TimeUtils.getCurrentTimeMillis()
            // Only users without a purchase get here. The dialog becomes a candidate when the
            // stored timestamp is zero or less, or at least 24 hours (86,400,000 ms) old.
            var showDialog = (ts <= 0 || ts + 24 * 60 * 60 * 1000 <= curTs)
            if (showDialog) {
                val prevVal = ValueTracker.previousValue
                // When previousValue is 5, 6 or 7, the counter check is skipped and the dialog
                // shows once the time condition holds. Otherwise the counter decides: with
                // ad_count at 2 nothing shows; at 3 or more it is reset to 0 and the dialog shows.
                if (prevVal != 5 && prevVal != 6 && prevVal != 7) {
                    val showCount = PreferenceStore.getInt("ad_count")
                    showDialog = if (showCount >= 3) {
                        PreferenceStore.putInt("ad_count", 0)
                        true
                    } else {
                        false
                    }
                }
                if (showDialog) {
                    mainActivity?.showNativeAdDialog()
                }
            }
        }
    }

    private fun fetchFuelPricesIfNeeded() {
        // Does nothing at all without a network connection, not even the fetch.
        if (NetworkUtils.isNetworkConnected(hostActivity)) {
            var isUpdateInvalidated: Boolean
            val date = PreferenceStore.getString("fuel_update_date")
            val priceDataVersion = PreferenceStore.getString("cpc_need_update")
            // A missing update date, or a stored version string that differs from the fixed one,
            // forces a full update instead of a fetch.
            isUpdateInvalidated = date.isEmpty() || (priceDataVersion != "2.8.3")
            if (isUpdateInvalidated) {
                startFuelUpdate()
            } else {
                // On the day TimeUtils.getDayOfWeek reports as 1, a stored date earlier than
                // today's start forces the full update. The fetch is then skipped through the
                // early return.
                if (TimeUtils.getDayOfWeek() == 1) {
                    // 更新日期不是本週的話先匯入資料
                    val storedDate = PreferenceStore.getString("fuel_update_date")
                    val lastUpdate = storedDate.toLong()
                    val lastOffset = TimeUtils.getTodayStartMillis()
                    isUpdateInvalidated = lastUpdate < lastOffset
                    if (isUpdateInvalidated) {
                        startFuelUpdate()
                        return
                    }
                }
                // Normal path: the fetcher reports the current price period back through
                // onPricesReady, which decides whether a full update is still needed.
                FuelPriceFetcher(this).execute()
            }
        }
    }

    private fun openInspection() {
        pushFragment(ScooterDetailFragment.createAtPosition(cursorPosition), 15)
    }

    /**
     * 填入油價資訊
     */
    private fun fillFuelPriceViews() {
        // An empty stored date means prices have never been saved, so every cell shows a
        // placeholder and the date line shows a prompt message.
        val isDateInvalidated = PreferenceStore.getString("fuel_update_date").isEmpty()
        if (isDateInvalidated) {
            this.requireView().findViewById<TextView>(ViewIds.txt_fuel_update_date)
            .setText(R.string.main_fragment_fuel_price_date_msg)
            this.requireView().findViewById<TextView>(ViewIds.txt_cpc_98).text = "--"
            this.requireView().findViewById<TextView>(ViewIds.txt_cpc_95).text = "--"
            this.requireView().findViewById<TextView>(ViewIds.txt_cpc_92).text = "--"
            this.requireView().findViewById<TextView>(ViewIds.txt_cpc_diesel).text = "--"
            this.requireView().findViewById<TextView>(ViewIds.txt_fpc_98).text = "--"
            this.requireView().findViewById<TextView>(ViewIds.txt_fpc_95).text = "--"
            this.requireView().findViewById<TextView>(ViewIds.txt_fpc_92).text = "--"
            this.requireView().findViewById<TextView>(ViewIds.txt_fpc_diesel).text = "--"
        } else {
            // The stored date is a millisecond timestamp kept as a string; the eight price values
            // are shown exactly as stored, without formatting.
            val storedDate = PreferenceStore.getString("fuel_update_date")
            this.requireView().findViewById<TextView>(ViewIds.txt_fuel_update_date)
            .text = DateUtils.formatTimestamp(storedDate.toLong(), DateUtils.dateTimePattern)
            var value = PreferenceStore.getString("fuel_98")
            this.requireView().findViewById<TextView>(ViewIds.txt_cpc_98).text = value
            value = PreferenceStore.getString("fuel_95")
            this.requireView().findViewById<TextView>(ViewIds.txt_cpc_95).text = value
            value = PreferenceStore.getString("fuel_92")
            this.requireView().findViewById<TextView>(ViewIds.txt_cpc_92).text = value
            value = PreferenceStore.getString("fuel_super_diesel")
            this.requireView().findViewById<TextView>(ViewIds.txt_cpc_diesel).text = value
            value = PreferenceStore.getString("fpc_fuel_98")
            this.requireView().findViewById<TextView>(ViewIds.txt_fpc_98).text = value
            value = PreferenceStore.getString("fpc_fuel_95")
            this.requireView().findViewById<TextView>(ViewIds.txt_fpc_95).text = value
            value = PreferenceStore.getString("fpc_fuel_92")
            this.requireView().findViewById<TextView>(ViewIds.txt_fpc_92).text = value
            value = PreferenceStore.getString("fpc_fuel_super_diesel")
            this.requireView().findViewById<TextView>(ViewIds.txt_fpc_diesel).text = value
        }
    }

    /**
     * 更新油耗資訊
     */
    private fun refreshFuelStats() {
        // 更新萬用標籤以及車牌
        this.loadInspectionData()
        // refreshLicenseCards creates the database helper when it is null, so it must run before
        // the queries below or they would all return null cursors.
        this.refreshLicenseCards()
        var consumption = 0f
        var cost = 0
        var maintenanceMaxKm = Float.MIN_VALUE
        val maintainCursor: Cursor? = database?.queryMaintainForCurrentScooter()
        if (maintainCursor != null) {
            maintainCursor.moveToPosition(-1)
            while (maintainCursor.moveToNext()) {
                // cost adds the dollar column of every maintenance row here and of every fuel row
                // in the next loop, so the displayed cost covers both tables.
                cost += CursorUtils.getIntValue(maintainCursor, "dollar")
                maintenanceMaxKm = Math.max(CursorUtils.getFloatValue(maintainCursor, "km"), maintenanceMaxKm)
            }
            maintainCursor.close()
        }
        if (maintenanceMaxKm < 0) {
            maintenanceMaxKm = 0f
        }
        // 接下來開始算油耗部分
        var volume = 0f
        // fuelMinKm starts at Float.MAX_VALUE so the first row replaces it; with no rows it keeps
        // that value and is reset to 0 below.
        var fuelMinKm = Float.MAX_VALUE
        var fuelMaxKm = Float.MIN_VALUE
        val fuelCursor: Cursor? = database?.queryFuelForCurrentScooter()
        var consumptionText = "0"
        if (fuelCursor != null) {
            val count: Int = fuelCursor.count
            fuelCursor.moveToPosition(-1)
            while (fuelCursor.moveToNext()) {
                cost += CursorUtils.getIntValue(fuelCursor, "dollar")
                val km = CursorUtils.getFloatValue(fuelCursor, "km")
                fuelMaxKm = Math.max(km, fuelMaxKm)
                fuelMinKm = Math.min(km, fuelMinKm)
                // One row's volume is left out of the total: the last cursor row when the formula
                // preference is 0, otherwise the first. Example, in cursor order, with rows at
                // 100, 250 and 400 km holding 5, 6 and 4 units. Formula 0 sums 11 units over a 300
                // km span, about 27.27. Any other formula sums 10 units, giving 30.
                val skippedIndex = if (PreferenceStore.getInt("formula") == 0) count - 1 else 0
                if (fuelCursor.position != skippedIndex) {
                    volume += CursorUtils.getFloatValue(fuelCursor, "volume")
                }
            }
            if (fuelMinKm < 0) fuelMinKm = 0f else if (fuelMinKm >= Float.MAX_VALUE) fuelMinKm = 0f
            if (fuelMaxKm < 0) fuelMaxKm = 0f
            val delta = fuelMaxKm - fuelMinKm
            // Consumption is computed only with two or more fuel rows; otherwise no division
            // happens and the text stays 0.
            if (count > 1) {
                consumption = delta / volume
                consumptionText = DisplayUtils.formatFloat(consumption)
            }
            fuelCursor.close()
        }
        // Mileage is the highest km seen in either table; for example, 380 in maintenance and 400
        // in fuel shows 400.
        val mileage = Math.max(maintenanceMaxKm, fuelMaxKm)
        this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_mileage).text = DisplayUtils.formatFloat(mileage)
        this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_cost).text = formatPriceWithUnit(cost.toFloat(), context)
        this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_fuel_consumption).text = consumptionText
    }

    private fun loadInspectionData() {
        inspectionDataMap = InspectionDataDoc.getInstance().inspectionDataMap
    }

    private fun setupGrid() {
        // The loop runs over the icon array, so the background and item arrays must be at least as
        // long; all three share one index per tile.
        val background = getStringArray(R.array.main_grid_backgrounds)
        val icons = getStringArray(R.array.main_grid_icons)
        val items = getStringArray(R.array.main_grid_items)
        val list: MutableList<GridItem> = ArrayList()
        for ((index, _) in icons.withIndex()) {
            list.add(GridItem(background[index], icons[index], items[index]))
        }
        val rv: RecyclerView = this@MainFragment.requireView().findViewById(ViewIds.rv_main_grid)
        rv.setHasFixedSize(true)
        // Three columns; a tapped tile's position goes to openMenuFragment, which maps it to a
        // screen.
        rv.layoutManager = GridLayoutManager(rv.context, 3)
        val adapter = GridAdapter(rv.context, list)
        adapter.setOnItemClickListener { position ->
            openMenuFragment(position)
        }
        rv.setAdapter(adapter)
    }

    private fun refreshLicenseCards() {
        // 查詢登記證資料
        // 如果開啟該設定則顯示，反之隱藏
        when (PreferenceStore.getInt("real_time_gas_prices_table", 3)) {
            1 -> {
                this@MainFragment.requireView().findViewById<LinearLayout>(ViewIds.layout_price_table_1).visibility = View.VISIBLE
                this@MainFragment.requireView().findViewById<LinearLayout>(ViewIds.layout_price_table_2).visibility = View.GONE
            }
            2 -> {
                this@MainFragment.requireView().findViewById<LinearLayout>(ViewIds.layout_price_table_1).visibility = View.GONE
                this@MainFragment.requireView().findViewById<LinearLayout>(ViewIds.layout_price_table_2).visibility = View.VISIBLE
            }
            else -> {
                this@MainFragment.requireView().findViewById<LinearLayout>(ViewIds.layout_price_table_1).visibility = View.VISIBLE
                this@MainFragment.requireView().findViewById<LinearLayout>(ViewIds.layout_price_table_2).visibility = View.VISIBLE
            }
        }
        this@MainFragment.requireView().findViewById<RelativeLayout>(ViewIds.layout_inspection).setOnClickListener { openInspection() }
        this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_inspection_query).setOnClickListener { openInspection() }
        if (database == null) {
            database = ScooterDatabaseHelper(hostActivity)
        }

        // 查詢目前車輛登記證內容
        val scooterCursor: Cursor? = this.database?.queryScooterByName(AppPrefs.selectedScooterName)
        if (scooterCursor != null && scooterCursor.count > 0) {
            scooterCursor.moveToFirst()
            this.cursorPosition = scooterCursor.position
            val plate = CursorUtils.getStringValue(scooterCursor, "license")
            var inspectionData: InspectionData? = null
            // inspectionData ends non-null only when the map holds a record for this plate that
            // has either a current inspection year or a plate number. Every other case leaves it
            // null, which collapses the card and shows the query prompt below.
            if (this.inspectionDataMap?.containsKey(plate) == true) {
                // 繼續執行的前提是 Map 裡面有此車牌
                inspectionData = this.inspectionDataMap!![plate]
                // 此車牌號碼找不到對應資料的話直接顯示更新牌照
                if (inspectionData == null) {
                    // 沒有對應的資料 -> 只顯示車牌號碼
                    this.updateLicensePlate(plate)
                } else {
                    with(inspectionData) {
                        // 直接塞入 InspectionData
                        this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_brand).text = this.brand
                        this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_engine_displacement).text = this.engineDisplacement
                        this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_stroke).text = this.strokeMotorcycle
                        this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_manufacturing_date).text = this.manufacturingDate
                        this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_issued_date).text = this.issuedDate

                        // 再檢查最近一期受驗當期有效性
                        if (this.currentInspectionTaiwanYear.isNotEmpty()) {
                            // shouldUseLast picks the year shown: either the first four characters
                            // of the last inspection date, or the current Taiwan year plus 1911,
                            // so year 112 shows as 2023.
                            val useLast = this.shouldUseLast()
                            val inspectionDate: String = if (useLast) {
                                // 最近一期　-> 使用前次檢驗日期
                                this.lastInspectionDate.substring(0, 4)
                            } else {
                                // 當期 -> 使用當期檢驗年份
                                (this.currentInspectionTaiwanYear.toInt() + 1911).toString()
                            }
                            this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_inspection_result).text = inspectionDate
                            // 如果不是最近一期，但卻不是當期，或未通過的話顯示叉叉
                            val iconRes = if ((!useLast && this.currentInspectionTaiwanYear != this.lastInspectionTaiwanYear) || !this.isPass()) {
                                R.drawable.ic_round_error
                            } else {
                                R.drawable.ic_round_check
                            }
                            this@MainFragment.requireView().findViewById<LinearLayout>(ViewIds.layout_inspection_result).visibility = View.VISIBLE
                            this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_inspection_result).setLeftDrawable(iconRes)

                            // 都填入完成後更新車牌號碼
                            this@MainFragment.updateLicensePlate(this.licensePlateNumber)
                        } else {
                            // 只顯示車牌號碼
                            if (!TextUtils.isEmpty(this.licensePlateNumber) && TextUtils.isEmpty(this.currentInspectionTaiwanYear)) {
                                // hide
                                this@MainFragment.requireView().findViewById<LinearLayout>(ViewIds.layout_inspection_result).visibility = View.GONE
                                this@MainFragment.updateLicensePlate(this.licensePlateNumber)
                            } else {
                                inspectionData = null // to clear UI
                            }
                        }
                    }
                }
            } else {
                // 沒有對應的資料 -> 只顯示車牌號碼
                this.updateLicensePlate(plate)
                // inspectionData still equal to null so UI are cleared
            }

            // 清掉其他資料
            this@MainFragment.requireView().findViewById<ExpandableLayout>(ViewIds.expandable_inspection).setExpanded(inspectionData != null, false)
            this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_inspection_query).visibility = if (inspectionData == null) View.VISIBLE else View.GONE
            val gasStation: String = CursorUtils.getStringValue(scooterCursor, "gas_station")
            // The value battery switches the consumption icon, the bottom bar's fuel item and the
            // drawer's fuel item to energy wording and icons. Any other value restores the fuel
            // versions, so choosing another scooter resets them.
            if ("battery" == gasStation) {
                this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_fuel_consumption).setLeftDrawable(R.drawable.ic_cat_electricty)
                val fuel = this@MainFragment.requireView().findViewById<BottomNavigationView>(ViewIds.bottom_navigation).getMenu().findItem(R.id.nav_fuel)
                fuel.setTitle(R.string.bnv_energy)
                fuel.setIcon(R.drawable.ic_menu_electricity)
                mainActivity?.let {
                    it.loadDrawerItems(true)
                    val navView: NavigationView = it.findViewById(ViewIds.navView)
                    // The drawer item is fetched after loadDrawerItems, so its title and icon are
                    // set on whatever menu that call leaves in place.
                    val fuelMenu = navView.getMenu().findItem(R.id.nav_fuel)
                    fuelMenu.setTitle(R.string.menu_energy)
                    fuelMenu.setIcon(R.drawable.ic_menu_electricity)
                }
            } else {
                this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_fuel_consumption).setLeftDrawable(R.drawable.ic_cat_gas_station)
                val fuel: MenuItem = this@MainFragment.requireView().findViewById<BottomNavigationView>(ViewIds.bottom_navigation).getMenu().findItem(R.id.nav_fuel)
                fuel.setTitle(R.string.bnv_fuel)
                fuel.setIcon(R.drawable.ic_outline_fuel)
                mainActivity?.let {
                    it.loadDrawerItems(false)
                    val navView: NavigationView = it.findViewById(ViewIds.navView)
                    val fuelMenu = navView.menu.findItem(R.id.nav_fuel)
                    fuelMenu.setTitle(R.string.menu_fuel)
                    fuelMenu.setIcon(R.drawable.ic_menu_fuel)
                }
            }
        }
        // Closed on both paths, including when no row matched.
        scooterCursor?.close()
    }

    private fun setupViews() {
        // Tapping the update date asks for confirmation before any update starts.
        this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_fuel_update_date).setOnClickListener {
            confirmFuelUpdate()
        }
        // 更換機車資訊以及大頭貼的點擊事件
        this@MainFragment.requireView().findViewById<CardView>(ViewIds.card_scooter).setOnClickListener { showCategoryPicker() }
        this@MainFragment.requireView().findViewById<CircleImageView>(ViewIds.img_profile).setOnClickListener { showCategoryPicker() }
        this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_scooter_name).setOnClickListener { showCategoryPicker() }
        // Stored prices are shown first, so the table has content while a fetch or update runs.
        this.fillFuelPriceViews()
        this.fetchFuelPricesIfNeeded()
        // main_ui 0 selects the dashboard; any other value shows the grid, hides the bottom bar
        // and removes its listener.
        if (PreferenceStore.getInt("main_ui") == 0) {
            this@MainFragment.requireView().findViewById<LinearLayout>(ViewIds.layout_dashboard).visibility = View.VISIBLE
            this@MainFragment.requireView().findViewById<RecyclerView>(ViewIds.rv_main_grid).visibility = View.GONE
            this@MainFragment.requireView().findViewById<BottomNavigationView>(ViewIds.bottom_navigation).visibility = View.VISIBLE
            this@MainFragment.requireView().findViewById<BottomNavigationView>(ViewIds.bottom_navigation).setOnNavigationItemSelectedListener { item ->
                navigateTo(item.itemId)
                true
            }

            // savedScooters comes from BaseFragment; the picker adapter is built from this same
            // list, so dialog indices match list indices.
            categories = savedScooters
            context?.let {
                // A rebuilt view keeps the helper it already has; onDestroy closes it.
                if (this.database == null) this.database = ScooterDatabaseHelper(it)
                this.categories?.let { list -> this.categoryAdapter = CircleImageTextViewAdapter(it, list) }
            }

            // The header name and avatar show the scooter stored in AppPrefs.
            BaseActivity.bindCategoryView(
                this@MainFragment.requireView().findViewById(ViewIds.txt_scooter_name),
                this@MainFragment.requireView().findViewById(ViewIds.img_profile),
                AppPrefs.selectedScooterName, AppPrefs.selectedScooterIcon)

            // Runs last, after the helper exists, so the stats queries have a database to read.
            this@MainFragment.refreshFuelStats()
        } else {
            this@MainFragment.requireView().findViewById<LinearLayout>(ViewIds.layout_dashboard).visibility = View.GONE
            this@MainFragment.requireView().findViewById<RecyclerView>(ViewIds.rv_main_grid).visibility = View.VISIBLE
            this@MainFragment.requireView().findViewById<BottomNavigationView>(ViewIds.bottom_navigation).visibility = View.GONE
            this@MainFragment.requireView().findViewById<BottomNavigationView>(ViewIds.bottom_navigation).setOnNavigationItemSelectedListener(null)
            this.setupGrid()
        }
    }

    private fun navigateTo(itemId: Int) {
        val act = mainActivity
        // Ignores taps while the activity is missing or finishing; an unlisted item id leaves
        // fragment null, so nothing changes.
        if (act != null && !act.isFinishing) {
            var fragment: BaseFragment? = null
            var page = -1
            when (itemId) {
                R.id.nav_garage -> {
                    fragment = ScooterListFragment()
                    page = 1
                }
                R.id.nav_maintenance -> {
                    fragment = MaintenanceFragment()
                    page = 2
                }
                R.id.nav_fuel -> {
                    fragment = FuelFragment()
                    page = 3
                }
                R.id.nav_report -> {
                    fragment = ReportFragment()
                    page = 4
                }
            }
            if (fragment != null) {
                // The counter is bumped only when a listed item leads to a screen switch.
                act.incrementAdCount()
                act.showFragment(fragment, page)
            }
        }
    }

    /** Grid 首頁點擊選單 */
    private fun openMenuFragment(position: Int) {
        val act = this.mainActivity
        if (act != null) {
            val fragment: BaseFragment
            val page: Int
            // Positions 0 to 2 open the same screens and pages as the bottom bar. Positions 3 to 5
            // open station screens as a map or a list, depending on the map switch. Positions 4
            // and 5 differ only in the flag passed to newInstance.
            when (position) {
                0 -> {
                    fragment = ScooterListFragment()
                    page = 1
                }
                1 -> {
                    fragment = MaintenanceFragment()
                    page = 2
                }
                2 -> {
                    fragment = FuelFragment()
                    page = 3
                }
                3 -> {
                    fragment = if (AppPrefs.isMapSwitchOn) {
                        GasStationMapFragment()
                    } else {
                        GasStationListFragment()
                    }
                    page = 5
                }
                4 -> {
                    fragment = if (AppPrefs.isMapSwitchOn) {
                        MotorStationMapFragment.newInstance(false)
                    } else {
                        MotorStationListFragment.newInstance(false)
                    }
                    page = 6
                }
                5 -> {
                    fragment = if (AppPrefs.isMapSwitchOn) {
                        MotorStationMapFragment.newInstance(true)
                    } else {
                        MotorStationListFragment.newInstance(true)
                    }
                    page = 7
                }
                else -> {
                    // Any other position replaces this screen with a fresh MainFragment under
                    // page 0.
                    fragment = MainFragment()
                    page = 0
                }
            }
            // Unlike navigateTo, every position here, including the fallback, bumps the counter
            // and switches screens.
            act.incrementAdCount()
            act.showFragment(fragment, page)
        }
    }

    /**
     * 選擇機車分類
     */
    private fun showCategoryPicker() {
        val act = this.mainActivity
        // The dialog needs a live activity, so the picker is skipped while it is missing or
        // finishing.
        if (act == null || act.isFinishing) {
            return
        }

        AlertDialog.Builder(act).setAdapter(this.categoryAdapter) { _: DialogInterface?, which: Int ->
            val list = this.categories
            if (list != null) {
                // which indexes categories, the list the adapter was built from.
                val item = list[which]
                // 儲存分類名稱及對應圖示
                AppPrefs.setSelectedScooter(item.key, item.icon)
                val isElectric = ("battery" == item.gasStation)
                // Order matters: the selection is saved and the database marks the scooter before
                // refreshFuelStats runs, since refreshLicenseCards reads the name saved in
                // AppPrefs.
                act.refreshDrawer(isElectric)
                this.database?.selectScooter(item.id)
                // The header views are found through the activity rather than through this
                // fragment's view.
                BaseActivity.bindCategoryView(
                    act.findViewById(ViewIds.txt_scooter_name),
                    act.findViewById(ViewIds.img_profile),
                    item.key, item.icon)
                act.updateHeaderInfo()
                this.refreshFuelStats()
            }
        }.show()
    }

    private fun confirmFuelUpdate() {
        val act = hostActivity
        if (act == null || act.isFinishing) {
            return
        }

        // Offline taps only show a toast; online, the confirm dialog's positive button alone
        // starts the update.
        if (!NetworkUtils.isNetworkConnected(act)) {
            ToastHelper.showToastWithDuration(act, R.string.no_internet)
            return
        }

        AlertDialog.Builder(act).setTitle(R.string.main_fragment_fuel_price_update_title)
        .setMessage(R.string.main_fragment_fuel_price_update_msg)
        .setPositiveButton(R.string.btn_done) { _, _ -> startFuelUpdate() }
        .setNegativeButton(R.string.btn_cancel, null).show()
    }

    private fun updateLicensePlate(plate: String?) {
        // A null or empty plate hides the plate label instead of showing blank text.
        if (plate.isNullOrEmpty()) {
            this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_license_plate).visibility = View.GONE
        } else {
            this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_license_plate).visibility = View.VISIBLE
            this@MainFragment.requireView().findViewById<TextView>(ViewIds.txt_license_plate).text = plate
        }
    }

    private fun startFuelUpdate() {
        // Shows the updating toast, then runs the updater with this fragment as its listener;
        // results come back through the listener methods below.
        ToastHelper.showToastWithDuration(hostActivity, R.string.updating)
        FuelPriceUpdater(this).execute()
    }

    override fun onPricesReady(startTime: Long, endTime: Long) {
        // All three times are cut to the start of their day before comparing. A full update starts
        // only when the stored time is older than either boundary and the period does not lie
        // entirely from today onward. With T as today's start: stored T minus 7 days, start T
        // minus 2 days and end T plus 3 days updates. Stored T minus 7 days, start T and end T
        // plus 6 days returns.
        val startOffset = TimeUtils.getStartOfDayMillis(startTime)
        val endOffset = TimeUtils.getStartOfDayMillis(endTime)
        val lastOffset = TimeUtils.getTodayStartMillis()
        val storedDate = PreferenceStore.getString("fuel_update_date")
        val lastUpdate = storedDate.toLong()
        // 未曾更新 or 再次重整頁面 -> 開始重新匯入資料
        if (lastUpdate < startOffset || lastUpdate < endOffset) {
            // 還未下載本週的資料
            if (startOffset >= lastOffset && endOffset >= lastOffset) {
                // startOffset 和 endOffset 都不早於 lastOffset(今日開始時間) 時不更新
                return
            }
            this.startFuelUpdate()
        }
    }

    /**
     * The widget callbacks are left empty because this screen has no widget views to redraw.
     */
    override fun onWidgetUpdated(context: Context, views: RemoteViews, success: Boolean) {}

    override fun onWidgetPricesReady(context: Context, views: RemoteViews, startTime: Long, endTime: Long) {}

    override fun onWidgetFallback(isPromptAble: Boolean) {
        val act = hostActivity
        // Skipped when the activity is gone or finishing or the fragment is detached, since
        // fillFuelPriceViews needs the view.
        if (act != null && !act.isFinishing && isAdded) {
            // true redraws the price table from preferences and shows the success toast; false
            // shows only the failure toast and leaves the table as it was.
            if (isPromptAble) {
                this.fillFuelPriceViews()
                ToastHelper.showToastWithDuration(act, R.string.gas_price_update_success)
            } else {
                ToastHelper.showToastWithDuration(act, R.string.gas_price_update_failure)
            }
        }
    }
}
