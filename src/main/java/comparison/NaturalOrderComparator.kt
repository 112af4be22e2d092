package comparison

/** Object for natural order comparison of comparable objects */
internal object NaturalOrderComparator : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        return a.compareTo(b)
    }

    /**
     * Returns the reverse singleton, so reversing twice gives back this object.
     */
    override fun reversed(): Comparator<Comparable<Any?>> {
        return ReverseOrderComparator
    }
}
