package unnamed

// Both loggers do nothing.
fun log(tag: String, log: String) {
}

/**
 * Accepts Exception only, so a Throwable must be wrapped first.
 */
fun log(exception: Exception) {
}
