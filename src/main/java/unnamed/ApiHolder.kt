/*
 * Holds a lateinit Api; reading it before assignment throws UninitializedPropertyAccessException.
 */
package unnamed

object ApiHolder {
    internal lateinit var api: Api

    interface Api
}
