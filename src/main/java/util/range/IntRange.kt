/*
 * A step-1 IntProgression that is also a ClosedRange, with start and endInclusive read from first
 * and last.
 */
package util.range

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {
    override val start: Int get() = first
    override val endInclusive: Int get() = last

    override fun equals(other: Any?): Boolean {
        // Every empty range equals every other, whatever its bounds, so IntRange(5, 2) equals
        // EMPTY; hashCode returns -1 for all of them to match.
        return other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    }

    override fun hashCode(): Int {
        return if (isEmpty()) -1 else (31 * first + last)
    }

    override fun isEmpty(): Boolean = first > last

    /**
     * Checks if the specified [value] belongs to this range.
     */
    override operator fun contains(value: Int): Boolean = first <= value && value <= last

    override fun toString(): String = "$first..$last"

    companion object {
        /**
         * 1..0 serves as the shared empty range.
         */
        val EMPTY = IntRange(1, 0)
    }
}
