/*
 * Models the kinds of entries in one list as a sealed hierarchy, so a when over MainItem must
 * handle all seven subclasses, each exposing an Int id.
 */
package com.DalmeVia.ScooterHelper.model

sealed class MainItem {
    abstract val id: Int

    data class MainInfoItem(
        override val id: Int,
        val icon: Int? = null,
        var title: String? = null,
        var message: String? = null,
        var unit: String? = null
    ) : MainItem()

    data class MainInspectionItem(
        override val id: Int, var license: String? = null, var brand: String? = null
    ) : MainItem()

    /**
     * These are plain classes, so two instances with the same id are still unequal.
     */
    class MainPurchaseItem(override val id: Int) : MainItem()
    class MainReminderItem(override val id: Int) : MainItem()
    /**
     * Carries the same price fields as FuelItem, and isWidget defaults to false.
     */
    data class MainGasPriceItem(
        override val id: Int,
        var name: String? = null,
        var fuel98: String? = null,
        var fuel95: String? = null,
        var fuel92: String? = null,
        var fuelSD: String? = null,
        var isWidget: Boolean = false
    ) : MainItem()

    data class MainGasPriceTimeItem(
        override val id: Int,
        var time: String? = null
    ) : MainItem()

    data class MainMapItem(override val id: Int, val icon: Int, var title: String) : MainItem()
}
