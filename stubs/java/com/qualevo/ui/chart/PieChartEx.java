// Stands in for com.qualevo.ui.chart.PieChartEx, the project's PieChart subclass that is missing from
// the sources; with MPAndroidChart not served it is a PieChart stand-in (see
// com.github.mikephil.charting.charts.PieChart) with nothing added.
package com.qualevo.ui.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;

public class PieChartEx extends PieChart {
    public PieChartEx(Context context) {
        super(context);
    }

    public PieChartEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
