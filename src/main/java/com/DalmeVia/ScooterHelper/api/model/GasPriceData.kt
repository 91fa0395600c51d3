package com.DalmeVia.ScooterHelper.api.model

/**
 * 油價資料
 */
data class GasPriceData(
    /**汽油價格資料列表**/
    val gasoline: List<GasPriceItem>,
)
