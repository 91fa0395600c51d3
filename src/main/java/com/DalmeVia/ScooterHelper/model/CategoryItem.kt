/*
 * Describes a category entry in three ways: a key, a title and a resource icon; a key with a
 * string icon; or that same pair plus an id, plate number and gas station.
 */
package com.DalmeVia.ScooterHelper.model

class CategoryItem {
    @JvmField var uuid: String? = null
    var licensePlateNumber = "" //車牌號碼
    @JvmField var gasStation = "" //加油站
    @JvmField var key = ""
    @JvmField var title = ""
    @JvmField var icon: String? = null
    var iconResId = 0
    @JvmField var id = 0

    /**
     * This is the only constructor taking a separate title, and icon stays null here.
     */
    constructor(key: String, title: String, iconResId: Int) {
        this.key = key
        this.title = title
        this.iconResId = iconResId
    }

    constructor(key: String, icon: String) {
        this.key = key
        // The title mirrors the key, and iconResId stays 0.
        title = key
        this.icon = icon
    }

    /**
     * Title also copies key here. uuid stays null in every constructor.
     */
    constructor(
        key: String,
        icon: String,
        id: Int,
        licensePlateNumber: String,
        gasStation: String
    ) {
        this.key = key
        title = key
        this.icon = icon
        this.id = id
        this.licensePlateNumber = licensePlateNumber
        this.gasStation = gasStation
    }
}
