/*
 * Holds a grid cell's background, icon and text as mutable strings.
 */
package com.DalmeVia.ScooterHelper.model

class GridItem(var background: String, var icon: String, var text: String)
