/*
 * Wraps a keyword string in a value object whose equality, hash code and text form all come from
 * that keyword alone.
 */
package unnamed

class ChangeKeyword(
    val keyword:String
) {

    override fun equals(other: Any?): Boolean {
        if(this===other) return true
        if(other is ChangeKeyword){
            return keyword==other.keyword
        }
        return false
    }

    override fun hashCode(): Int {
        return keyword.hashCode()
    }

    override fun toString(): String {
        return "ChangeKeyword(keyword=$keyword)"
    }

}
