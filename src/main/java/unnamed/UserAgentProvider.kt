package unnamed

/**
 * The user agent of the player's media requests: the same browser the site clients present.
 */
object UserAgentProvider {
    fun getUserAgent(): String = HeaderInterceptor.USER_AGENT
}
