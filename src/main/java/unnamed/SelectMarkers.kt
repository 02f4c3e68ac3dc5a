/*
 * Named Symbol markers; alreadySelected is private to this file and the other two are public.
 */
package unnamed

private val alreadySelected: Any = Symbol("ALREADY_SELECTED")

val undecided: Any = Symbol("UNDECIDED")

val resumed: Any = Symbol("RESUMED")
