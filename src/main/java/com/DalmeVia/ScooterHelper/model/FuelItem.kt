package com.DalmeVia.ScooterHelper.model

/**
 * Prices are nullable strings, and the empty constructor leaves all five null.
 */
class FuelItem {
    var name: String? = null
    var fuel98: String? = null
    var fuel95: String? = null
    var fuel92: String? = null
    var fuelSD: String? = null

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
}
