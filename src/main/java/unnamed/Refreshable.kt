/*
 * Lets a caller tell a list to reload its state and redraw.
 */
package unnamed

interface Refreshable {

    fun refresh()
}
