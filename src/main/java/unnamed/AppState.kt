package unnamed

/**
 * The two switches that gate link loading: both are set by the config server's answer or by the
 * country check, and both are off until then.
 */
object AppState {
    fun isLinkLoadingEnabled(): Boolean = checked

    fun isLinkLoadingAllowed(): Boolean = matchId
}
