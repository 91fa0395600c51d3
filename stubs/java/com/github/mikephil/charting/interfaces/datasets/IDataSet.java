// Stand-in for MPAndroidChart (not served): a set of entries of a chart.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    T getEntryForIndex(int index);

    int getEntryCount();
}
