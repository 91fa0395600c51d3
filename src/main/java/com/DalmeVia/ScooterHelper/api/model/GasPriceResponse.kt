package com.DalmeVia.ScooterHelper.api.model

/**
 * API 回傳的油價資料
 */
data class GasPriceResponse(
    val data: GasPriceData? = null,
)
