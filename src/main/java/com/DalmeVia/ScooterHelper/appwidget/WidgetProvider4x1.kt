package com.DalmeVia.ScooterHelper.appwidget

/**
 * Implementation of App Widget functionality.
 */
class WidgetProvider4x1 : WidgetProvider()
