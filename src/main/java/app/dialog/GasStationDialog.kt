/*
 * Fills a dialog with one gas station's details: a type icon, name, address, phone, opening hours,
 * a brand label and a colored tile for each fuel kind. The constructor takes two brands' name
 * arrays, each with a TypedArray of icon resource names at matching indices. After super.onCreate,
 * the dialog binds its views and hands these arrays to setStationLabel. getFuelBackground and
 * setStationLabel live in the companion, so they need no dialog instance.
 */
package app.dialog

import android.content.Context
import android.content.res.TypedArray
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.util2.DrawableUtils
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.GasStation

class GasStationDialog(
    context: Context,
    private val mGasStation: GasStation,
    private val mCpcStationNames: Array<String?>,
    private val mCpcStationIcons: TypedArray,
    private val mFpcStationNames: Array<String?>,
    private val mFpcStationIcons: TypedArray
) : AlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindViews()
    }

    private fun bindViews() {
        // Each lookup expects the view to be in the dialog's content already, and !! throws if one
        // is absent. Type 2 gets the FPC icon and every other type, including 0, gets the CPC
        // icon; in setStationLabel, type 2 likewise falls into the FPC branch.
        val iv_icon = findViewById<ImageView>(R.id.iv_icon)!!
        if (mGasStation.type == 2) {
            iv_icon.setBackgroundResource(R.drawable.ic_gas_station_fpc)
        } else {
            iv_icon.setBackgroundResource(R.drawable.ic_gas_station_cpc)
        }
        findViewById<TextView>(R.id.txt_station_name)!!.text = mGasStation.name
        // City, county and address are joined with no separator between them.
        findViewById<TextView>(R.id.txt_station_address)!!.text = mGasStation.city + mGasStation.county + mGasStation.address
        findViewById<TextView>(R.id.txt_station_tel)!!.text = mGasStation.tel
        findViewById<TextView>(R.id.txt_station_opening)!!.text = mGasStation.opening
        val txt_cpc_type = findViewById<TextView>(R.id.txt_cpc_type)
        // setStationLabel searches the full station name for brand names, so the label depends on
        // the name text as well as on the type.
        setStationLabel(txt_cpc_type, mGasStation.type, mGasStation.name, mCpcStationNames, mCpcStationIcons, mFpcStationNames, mFpcStationIcons)
        val txt_fuel_98 = findViewById<TextView>(R.id.txt_fuel_98)
        val txt_fuel_95 = findViewById<TextView>(R.id.txt_fuel_95)
        val txt_fuel_92 = findViewById<TextView>(R.id.txt_fuel_92)
        val txt_fuel_super = findViewById<TextView>(R.id.txt_fuel_super)
        val txt_self_diesel = findViewById<TextView>(R.id.txt_self_diesel)
        val txt_self_gas = findViewById<TextView>(R.id.txt_self_gas)
        // Each availability flag maps through getFuelBackground: true paints the tile blue and
        // false paints it gray.
        txt_fuel_98!!.setBackgroundResource(getFuelBackground(mGasStation.fuel_98))
        txt_fuel_95!!.setBackgroundResource(getFuelBackground(mGasStation.fuel_95))
        txt_fuel_92!!.setBackgroundResource(getFuelBackground(mGasStation.fuel_92))
        txt_fuel_super!!.setBackgroundResource(getFuelBackground(mGasStation.fuel_super_diesel))
        txt_self_diesel!!.setBackgroundResource(getFuelBackground(mGasStation.self_diesel))
        txt_self_gas!!.setBackgroundResource(getFuelBackground(mGasStation.self_gas))
        // The call button is hidden unconditionally in this dialog.
        findViewById<View>(R.id.btn_call)!!.visibility = View.GONE
    }

    companion object {

        @JvmStatic
        fun getFuelBackground(availability: Boolean): Int {
            return if (availability) R.drawable.rounded_square_blue else R.drawable.rounded_square_gray
        }

        // 依類型與站名比對品牌名稱，比對不到時使用預設標籤
        @JvmStatic
        fun setStationLabel(labelView: TextView?, type: Int, name: String, cpcStationNames: Array<String?>, cpcStationIcons: TypedArray, fpcStationNames: Array<String?>, fpcStationIcons: TypedArray) {
            // Type 0 gets a fixed blue label. Type 1 searches the CPC names, and any other type
            // searches the FPC names. The first name contained in the station name wins, so array
            // order decides overlapping names. labelView and every name entry must be non-null.
            when (type) {
                0 -> {
                    labelView!!.text = "自營"
                    labelView.setBackgroundResource(R.drawable.rounded_square_blue)
                }
                1 -> {
                    var isMatched = false
                    // Names and icons share indices, so the icon read at the matched index has to
                    // belong to that name. The icon array therefore needs an entry at every index
                    // a name can match.
                    for (index in cpcStationNames.indices) {
                        if (name.contains(cpcStationNames[index]!!)) {
                            labelView!!.text = cpcStationNames[index]
                            // The icon entry is a resource name, resolved to a drawable id through
                            // DrawableUtils.
                            labelView.setBackgroundResource(DrawableUtils.getDrawableId(labelView.context, cpcStationIcons.getString(index)))
                            isMatched = true
                            break
                        }
                    }
                    // No CPC name occurred in the station name, so a fixed label text and a brown
                    // background are used.
                    if (!isMatched) {
                        labelView!!.text = "加盟"
                        labelView.setBackgroundResource(R.drawable.rounded_square_brown)
                    }
                }
                else -> {
                    var isMatched = false
                    for (index in fpcStationNames.indices) {
                        // The same index pairing applies here: fpcStationIcons must line up with
                        // fpcStationNames.
                        if (name.contains(fpcStationNames[index]!!)) {
                            labelView!!.text = fpcStationNames[index]
                            labelView.setBackgroundResource(DrawableUtils.getDrawableId(labelView.context, fpcStationIcons.getString(index)))
                            isMatched = true
                            break
                        }
                    }
                    // No FPC name matched, so a fixed label text and its own background are used
                    // instead.
                    if (!isMatched) {
                        labelView!!.text = "台亞"
                        labelView.setBackgroundResource(R.drawable.rounded_square_formosa)
                    }
                }
            }
        }
    }
}
