/*
 * Receives the LinkPlay that the user picked from a download menu.
 */
package unnamed

interface OnChoseDownloadItemListener {

    fun onChose(linkPlay: LinkPlay)

}
