/*
 * A single-value enum: Google Play is the only destination.
 */
package app.ratedialog;

/** Where the positive button sends the user. */
enum StoreTarget {
    GOOGLEPLAY
}
