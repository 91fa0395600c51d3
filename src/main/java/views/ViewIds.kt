/*
 * Gives each R.id value a second name that layout-driven code, Java or Kotlin, looks views up by.
 * @JvmField makes each one a plain static field for Java callers. The values are read from R at
 * object initialisation rather than being compile-time constants, so Java cannot use them as
 * switch case labels.
 */
package views

import com.DalmeVia.ScooterHelper.R

/** View ids of the screens' layouts under the names their callers use (aliases of R.id). */
object ViewIds {
    /**
     * The station row views, whose ids carry txt_station_ and which show a station's name, address
     * and tel.
     */
    @JvmField val ADDRESS = R.id.txt_station_address
    @JvmField val BTN_CALL = R.id.btn_call
    @JvmField val ICON = R.id.iv_icon
    @JvmField val NAME = R.id.txt_station_name
    @JvmField val TEL = R.id.txt_station_tel
    /**
     * Two containers used for ad layouts.
     */
    @JvmField val adContainer = R.id.ad_container
    @JvmField val bannerContainer = R.id.ad_banner_layout
    /**
     * Scanner view and the layout shown about camera permission.
     */
    @JvmField val barcodeView = R.id.barcode_view
    @JvmField val bottom_navigation = R.id.bottom_navigation
    @JvmField val cameraPermissionLayout = R.id.camera_permission_layout
    @JvmField val card_scooter = R.id.card_scooter
    @JvmField val categoryIcon = R.id.category_icon
    @JvmField val categorySelector = R.id.category_selector
    @JvmField val categoryTitle = R.id.category_title
    @JvmField val drawerLayout = R.id.drawer_layout
    @JvmField val emptyView = R.id.emptyView
    /**
     * Inspection section: its expandable header, layout, query text and result views.
     */
    @JvmField val expandable_inspection = R.id.expandable_inspection
    @JvmField val fab = R.id.fab
    @JvmField val img_profile = R.id.img_profile
    @JvmField val layout_dashboard = R.id.layout_dashboard
    @JvmField val layout_inspection = R.id.layout_inspection
    @JvmField val layout_inspection_result = R.id.layout_inspection_result
    @JvmField val layout_price_table_1 = R.id.layout_price_table_1
    @JvmField val layout_price_table_2 = R.id.layout_price_table_2
    @JvmField val list = R.id.list
    @JvmField val loadingLayout = R.id.loading_layout
    @JvmField val navView = R.id.nav_view
    @JvmField val noDataLayout = R.id.no_data_layout
    /**
     * Confirm and cancel choices, matched by id when read.
     */
    @JvmField val rb_cancel = R.id.rb_cancel
    @JvmField val rb_confirm = R.id.rb_confirm
    @JvmField val recyclerView = R.id.recycler_view
    @JvmField val rv_gas_station = R.id.rv_gas_station
    @JvmField val rv_main_grid = R.id.rv_main_grid
    @JvmField val scooterIcon = R.id.scooter_icon
    @JvmField val scooterName = R.id.scooter_name
    @JvmField val scooterPicker = R.id.scooter_picker
    @JvmField val subscribeButton = R.id.subscribe_button
    @JvmField val toolbar = R.id.toolbar
    @JvmField val txtVip = R.id.txt_upgrade_vip
    @JvmField val txt_brand = R.id.txt_brand
    @JvmField val txt_cost = R.id.txt_cost
    /**
     * The txt_cpc_ and txt_fpc_ ids come as one view per suffix 92, 95, 98 and diesel, with
     * txt_fuel_update_date beside them. They are kept as written.
     */
    @JvmField val txt_cpc_92 = R.id.txt_cpc_92
    @JvmField val txt_cpc_95 = R.id.txt_cpc_95
    @JvmField val txt_cpc_98 = R.id.txt_cpc_98
    @JvmField val txt_cpc_diesel = R.id.txt_cpc_diesel
    /**
     * Vehicle detail texts shown for the selected scooter.
     */
    @JvmField val txt_engine_displacement = R.id.txt_engine_displacement
    @JvmField val txt_fpc_92 = R.id.txt_fpc_92
    @JvmField val txt_fpc_95 = R.id.txt_fpc_95
    @JvmField val txt_fpc_98 = R.id.txt_fpc_98
    @JvmField val txt_fpc_diesel = R.id.txt_fpc_diesel
    @JvmField val txt_fuel_consumption = R.id.txt_fuel_consumption
    @JvmField val txt_fuel_update_date = R.id.txt_fuel_update_date
    @JvmField val txt_inspection_query = R.id.txt_inspection_query
    @JvmField val txt_inspection_result = R.id.txt_inspection_result
    @JvmField val txt_issued_date = R.id.txt_issued_date
    @JvmField val txt_license_plate = R.id.txt_license_plate
    @JvmField val txt_manufacturing_date = R.id.txt_manufacturing_date
    @JvmField val txt_mileage = R.id.txt_mileage
    @JvmField val txt_scooter_name = R.id.txt_scooter_name
    @JvmField val txt_stroke = R.id.txt_stroke
}
