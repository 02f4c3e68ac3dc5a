/*
 * Declares an empty SiteService interface and a lateinit api slot that throws if read before
 * assignment.
 */
package unnamed

object SiteApiHolder {
    internal lateinit var api: SiteService

    interface SiteService
}
