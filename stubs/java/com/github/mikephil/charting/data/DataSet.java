// Stand-in for MPAndroidChart (not served): a labelled set of entries with its colours; the other look
// setters change nothing, as the stand-in draws no chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> entries;
    private final String label;
    /**
     * Starts empty; MPAndroidChart starts with one default colour.
     */
    private List<Integer> colors = new ArrayList<>();

    /**
     * Null entries stay null here; MPAndroidChart swaps in an empty list.
     */
    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setValueTextSize(float size) {
    }

    public void setIconsOffset(com.github.mikephil.charting.utils.MPPointF offset) {
    }

    public void setHighLightColor(int color) {
    }
}
