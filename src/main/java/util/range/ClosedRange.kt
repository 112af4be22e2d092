package util.range

/**
 * A range of values of type [T].
 */
interface ClosedRange<T: Comparable<T>> {
    /**
     * The minimum value in the range.
     */
    val start: T

    /**
     * The maximum value in the range (inclusive).
     */
    val endInclusive: T

    /**
     * Checks whether the specified [value] belongs to the range.
     */
    operator fun contains(value: T): Boolean {
        // Both bounds are inclusive, e.g. 1..3 contains both 1 and 3.
        return value >= start && value <= endInclusive
    }

    /**
     * Checks whether the range is empty.
     */
    fun isEmpty(): Boolean = start > endInclusive
}
