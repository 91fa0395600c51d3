/*
 * Holds an ad setting: an Int type defaulting to 1 and a Threshold.
 */
package com.DalmeVia.ScooterHelper.model

data class AdConfig(var type: Int = 1,var threshold: Threshold = Threshold())
