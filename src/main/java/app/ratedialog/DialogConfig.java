/*
 * Holds the settings that the rate dialog is built from: flags for which parts appear, the store
 * to open, and for each text either an explicit string or a resource id. Each text getter returns
 * the explicit string when it is non-null and otherwise resolves the resource id through the given
 * Context, so a Context is needed even when every default is kept. The listener is held only
 * through a Reference.
 */
package app.ratedialog;

import android.content.Context;
import android.view.View;

import java.lang.ref.Reference;

final class DialogConfig {
    private boolean neutralEnabled = true;
    private boolean negativeEnabled = true;
    private boolean titleEnabled = true;
    /**
     * Defaults to false, so unless this changes, the dialog cannot be dismissed with the back key
     * or a tap outside it.
     */
    private boolean cancelable = false;

    private StoreTarget store = StoreTarget.GOOGLEPLAY;

    // Message resource ids
    private int titleRes = ResourceIds.TITLE;
    private int messageRes = ResourceIds.MESSAGE;
    private int positiveRes = ResourceIds.POSITIVE;
    private int neutralRes = ResourceIds.NEUTRAL;
    private int negativeRes = ResourceIds.NEGATIVE;

    private String title = null;
    private String message = null;
    private String positiveText = null;
    private String neutralText = null;
    private String negativeText = null;

    private Reference<RateListener> listenerRef;

    private View customView;

    public boolean isCancelable() {
        return cancelable;
    }

    public RateListener getListener() {
        // Returns null both when no reference was set and when the Reference no longer holds the
        // listener.
        return listenerRef != null ? listenerRef.get() : null;
    }

    public String getMessage(Context context) {
        return message == null ? context.getString(messageRes) : message;
    }

    public String getNegativeText(Context context) {
        return negativeText == null ? context.getString(negativeRes) : negativeText;
    }

    public String getNeutralText(Context context) {
        return neutralText == null ? context.getString(neutralRes) : neutralText;
    }

    public String getPositiveText(Context context) {
        return positiveText == null ? context.getString(positiveRes) : positiveText;
    }

    public StoreTarget getStore() {
        return store;
    }

    public String getTitle(Context context) {
        return title == null ? context.getString(titleRes) : title;
    }

    public View getCustomView() {
        return customView;
    }

    public void setNeutralEnabled(boolean neutralEnabled) {
        this.neutralEnabled = neutralEnabled;
    }

    public boolean isNegativeEnabled() {
        return negativeEnabled;
    }

    public boolean isNeutralEnabled() {
        return neutralEnabled;
    }

    public boolean isTitleEnabled() {
        return titleEnabled;
    }
}
