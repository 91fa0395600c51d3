/*
 * Mutable holder for a single integer, dialog, which defaults to 2.
 */
package com.DalmeVia.ScooterHelper.model

data class Threshold(var dialog: Int = 2)
