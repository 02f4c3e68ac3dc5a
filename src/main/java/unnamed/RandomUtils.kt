package unnamed

import java.util.Random

/**
 * A new Random is made per call. nextInt throws IllegalArgumentException when endInclusive equals
 * start.
 */
fun ClosedRange<Int>.random() = Random().nextInt(endInclusive - start) +  start
