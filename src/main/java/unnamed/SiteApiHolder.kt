package unnamed

/**
 * Holds a SiteService; the interface declares no requests.
 */
object SiteApiHolder {
    private lateinit var api: SiteService

    interface SiteService
}
