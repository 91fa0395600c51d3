/*
 * A callback interface with one method, so it can be given as a lambda.
 */
package app.ratedialog;

/** Told which dialog button was clicked (a DialogInterface.BUTTON_* constant). */
public interface RateListener {
    void onButtonClicked(int which);
}
