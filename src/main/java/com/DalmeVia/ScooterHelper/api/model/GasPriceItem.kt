package com.DalmeVia.ScooterHelper.api.model

import com.google.gson.annotations.SerializedName

/**
 * 單筆油價資料
 */

// 以註解指定 API 的 key，解決屬性命名和 API 的 key 不同時的問題
data class GasPriceItem(
    /**
     * 日期
     */
    @SerializedName("Date") val date: String,
    /**
     * 92無鉛: 中油自營
     */
    @SerializedName("A92") val cpc92: String,
    /**
     * 95無鉛: 中油自營
     */
    @SerializedName("A95") val cpc95: String,
    /**
     * 98無鉛: 中油自營
     */
    @SerializedName("A98") val cpc98: String,
    /**
     * 超級柴油: 中油自營
     */
    @SerializedName("Achai") val cpcSd: String,
    /**
     * 92無鉛: 加盟站
     */
    @SerializedName("B92") val fpc92: String,
    /**
     * 95無鉛: 加盟站
     */
    @SerializedName("B95") val fpc95: String,
    /**
     * 98無鉛: 加盟站
     */
    @SerializedName("B98") val fpc98: String,
    /**
     * 超級柴油: 加盟站
     */
    @SerializedName("Bchai") val fpcSd: String,
)
