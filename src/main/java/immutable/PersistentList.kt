package immutable

/**
 * A persistent list interface, that always returns the result of a modification as new list.
 */
interface PersistentList<E> : ImmutableList<E>, ImmutableCollection<E> {
    /**
     * Each modifier leaves this list unchanged; callers must use the returned list.
     */
    fun add(index: Int, element: E): PersistentList<E>

    fun add(element: E): PersistentList<E>

    fun addAll(elements: Collection<E>): PersistentList<E>

    fun builder(): Builder<E>

    /**
     * Equivalent to [Collection.remove]
     */
    fun remove(element: E): PersistentList<E>

    fun removeAll(elements: Collection<E>): PersistentList<E>

    fun set(index: Int, element: E): PersistentList<E>

    fun update(transform: MutableList<E>.() -> Unit): PersistentList<E>

    /**
     * Equivalent to [MutableList.removeAt]
     */
    fun removeAt(index: Int): PersistentList<E>

    /**
     * Mutable staging list whose build() yields a PersistentList.
     */
    interface Builder<E> : MutableList<E> {
        fun build(): PersistentList<E>
    }
}
