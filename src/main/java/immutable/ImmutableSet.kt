package immutable

/**
 * An immutable [Set].
 */
interface ImmutableSet<out E> : Set<E>, ImmutableCollection<E>
