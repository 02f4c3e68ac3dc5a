package unnamed

/**
 * A named marker object (undecided, resumed, ...); it prints as its name.
 */
class Symbol(val symbol: String) {
    override fun toString(): String = symbol
}
