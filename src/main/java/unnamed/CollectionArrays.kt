@file:JvmName("CollectionArrays")

package unnamed

import java.util.Arrays

/**
 * Shared by every empty result; its length is zero, so no caller can write into it.
 */
private val EMPTY = arrayOfNulls<Any>(0)

/**
 * Copies the elements of [collection] into a new array.
 * Returns a shared empty array when the collection has no elements.
 */
fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                // count is the number of elements stored so far, including the one stored next.
                val count = i + 1
                result[i] = iterator.next()
                if (count >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // More elements than reported: grow by about half, capped just below Int.MAX_VALUE
                    var newSize = (count * 3 + 1) ushr 1
                    // Example: count 10 gives (10 * 3 + 1) ushr 1 = 15. If count * 3 + 1 wraps
                    // past 32 bits, newSize lands at or below count, so the cap is used instead.
                    if (newSize <= count) {
                        if (count >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    return Arrays.copyOf(result, count)
                }
                i = count
            }
        }
    }
    // Also reached when size is nonzero but the iterator yields nothing.
    return EMPTY
}

/**
 * Copies the elements of [collection] into [array] if it is large enough,
 * otherwise into a new array of the same component type.
 * When [array] is used and has room left, the slot after the last element is set to null.
 */
fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    // A null array is rejected before the collection is touched.
    if (array == null) {
        throw NullPointerException()
    }
    val size = collection.size
    if (size == 0) {
        if (array.size > 0) {
            // Empty collection: a null in slot 0 marks where the contents end.
            array[0] = null
        }
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            @Suppress("UNCHECKED_CAST")
            var result: Array<Any?> = if (size <= array.size) {
                // The caller's array is reused when the reported size fits.
                array
            } else {
                // The new array keeps the component type of the caller's array.
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }
            var i = 0
            while (true) {
                val count = i + 1
                result[i] = iterator.next()
                if (count >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // More elements than reported: grow by about half, capped just below Int.MAX_VALUE
                    var newSize = (count * 3 + 1) ushr 1
                    if (newSize <= count) {
                        if (count >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    if (result === array) {
                        // count is below array.size in this branch, so the slot after the last
                        // element exists.
                        array[count] = null
                        return array
                    }
                    return Arrays.copyOf(result, count)
                }
                i = count
            }
        }
        // Size was nonzero but the iterator was empty, so this is treated like an empty
        // collection.
        if (array.size > 0) {
            array[0] = null
        }
    }
    return array
}
