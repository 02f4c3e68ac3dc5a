package unnamed

/**
 * Reading api before it is assigned throws UninitializedPropertyAccessException.
 */
object ApiHolder {
    private lateinit var api: Api

    interface Api
}
