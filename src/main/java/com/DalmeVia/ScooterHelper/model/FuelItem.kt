package com.DalmeVia.ScooterHelper.model

import app.util.TimeUtils

/**
 * Prices are nullable strings, and the empty constructor leaves all five null. date is the
 * price table row's date in epoch milliseconds (0 when not given).
 */
class FuelItem {
    @JvmField var name: String? = null
    @JvmField var fuel98: String? = null
    @JvmField var fuel95: String? = null
    @JvmField var fuel92: String? = null
    @JvmField var fuelSD: String? = null
    @JvmField var date: Long = 0

    constructor() {}
    constructor(
        name: String?,
        fuel98: String?,
        fuel95: String?,
        fuel92: String?,
        fuelSD: String?
    ) {
        this.name = name
        this.fuel98 = fuel98
        this.fuel95 = fuel95
        this.fuel92 = fuel92
        this.fuelSD = fuelSD
    }

    constructor(
        name: String?,
        fuel98: String?,
        fuel95: String?,
        fuel92: String?,
        fuelSD: String?,
        date: String
    ) : this(name, fuel98, fuel95, fuel92, fuelSD) {
        this.date = TimeUtils.parseDate(date)
    }
}
