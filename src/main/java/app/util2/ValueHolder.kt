/*
 * Holds one mutable integer, starting at 0, shared process-wide.
 */
package app.util2

object ValueHolder {

   var value = 0
}
