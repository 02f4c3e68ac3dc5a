/*
 * Called on the main thread with each non-empty link list a source produces.
 */
package unnamed

interface LinkCallback {
    fun onLinksLoaded(links: List<LinkPlay>)

}
