/*
 * Iterates start, start+step, and so on, stopping after the value equal to last.
 */
package util.range

import java.util.NoSuchElementException

class IntRangeIterator(
    start: Int,
    private val last: Int,
    private val step: Int
) : IntIterator() {

    private var hasNextValue = if (step > 0) start <= last else start >= last
    /**
     * With no values to yield, hasNextValue is false and nextInt throws at once.
     */
    private var nextValue = if (hasNextValue) start else last

    override fun hasNext(): Boolean = hasNextValue

    override fun nextInt(): Int {
        val value = nextValue
        // Stopping needs an exact hit on last: start 0, last 6, step 2 yields 0, 2, 4, 6.
        if (value == last) {
            if (!hasNextValue) throw NoSuchElementException()
            hasNextValue = false
        }
        else {
            nextValue += step
        }
        return value
    }
}
