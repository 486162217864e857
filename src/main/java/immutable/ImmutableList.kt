package immutable

import checks.ListIndexChecks

/**
 * An immutable [List].
 */
interface ImmutableList<out E> : List<E>, ImmutableCollection<E> {
    /**
     * Returns a view over this list without copying; the SubList init rejects bad bounds.
     */
    override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> =
        SubList(this, fromIndex, toIndex)

    private class SubList<E>(val list: ImmutableList<E>, val offset: Int, val toIndex: Int) :
        AbstractList<E>(),
        ImmutableList<E> {

        // Indexes of the view are shifted by offset, e.g. offset 2 and toIndex 5 give size 3.
        override val size = toIndex - offset

        init {
            // Throws at construction, so every later get stays within the backing list.
            ListIndexChecks.checkRangeIndexes(offset, toIndex, list.size)
        }

        override fun get(index: Int): E {
            ListIndexChecks.checkElementIndex(index, size)
            return list[offset + index]
        }

        // Indexes are relative to this view, so the new view is built on the original list.
        override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> {
            ListIndexChecks.checkRangeIndexes(fromIndex, toIndex, size)
            return SubList(list, offset + fromIndex, offset + toIndex)
        }
    }
}
