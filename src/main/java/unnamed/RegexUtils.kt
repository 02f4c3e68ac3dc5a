/*
 * Compiles the regex on every call and returns the first match, or an empty string when there is
 * none.
 */
package unnamed

import java.util.regex.Pattern

fun String.findFirstMatch(regex: String) : String {
    val pattern = Pattern.compile(regex)
    val matcher = pattern.matcher(this)
    return if (matcher.find()) {
        matcher.group()
    } else ""
}
