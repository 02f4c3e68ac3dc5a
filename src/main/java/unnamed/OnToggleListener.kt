/*
 * Callback that reports a boolean toggled state to its listener.
 */
package unnamed

interface OnToggleListener {
    fun onToggled(toggled: Boolean)
}
