/*
 * Holds an icon and title resource id, a description and a divider flag; every field defaults to
 * zero, empty or false.
 */
package com.DalmeVia.ScooterHelper.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class SettingsData(
    @DrawableRes val icon: Int = 0,
    @StringRes var title: Int = 0,
    var desc: String = "",
    var isDivider: Boolean = false
)
