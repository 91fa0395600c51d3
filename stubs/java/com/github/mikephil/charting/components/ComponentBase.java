// Stand-in for MPAndroidChart (not served): a part of a chart that can be turned on or off, with its text look.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Dropped here; MPAndroidChart keeps both for drawing the text.
     */
    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }
}
