package com.DalmeVia.ScooterHelper.appwidget

/**
 * Implementation of App Widget functionality.
 */
class WidgetProvider5x2 : WidgetProvider()
