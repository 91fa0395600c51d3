package com.DalmeVia.ScooterHelper.api.model

import u4.c

/**
 * 單筆油價資料
 */

// 以註解指定 API 的 key，解決屬性命名和 API 的 key 不同時的問題
data class GasPriceItem(
    /**
     * 日期
     */
    @c("Date") val date: String,
    /**
     * 92無鉛: 中油自營
     */
    @c("A92") val cpc92: String,
    /**
     * 95無鉛: 中油自營
     */
    @c("A95") val cpc95: String,
    /**
     * 98無鉛: 中油自營
     */
    @c("A98") val cpc98: String,
    /**
     * 超級柴油: 中油自營
     */
    @c("Achai") val cpcSd: String,
    /**
     * 92無鉛: 加盟站
     */
    @c("B92") val fpc92: String,
    /**
     * 95無鉛: 加盟站
     */
    @c("B95") val fpc95: String,
    /**
     * 98無鉛: 加盟站
     */
    @c("B98") val fpc98: String,
    /**
     * 超級柴油: 加盟站
     */
    @c("Bchai") val fpcSd: String,
)
