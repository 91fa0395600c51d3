/*
 * Gives subclasses an editMode flag, stored in a private backing field.
 */
package app.ui

open class ModeFragment: BaseFragment() {
    private var _editMode = false

    var editMode: Boolean
        get() = _editMode
        set(value) {
            _editMode = value
        }
}
