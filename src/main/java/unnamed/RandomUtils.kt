package unnamed

import java.util.Random

/**
 * A new Random is made per call. Both ends are included.
 */
fun ClosedRange<Int>.random() = Random().nextInt(endInclusive - start + 1) +  start
