/*
 * Private holder of a locked value; toString prints it as Empty[locked].
 */
package unnamed

private class Empty(
        @JvmField val locked: Any
) {
    override fun toString(): String = "Empty[$locked]"
}
