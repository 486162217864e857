package immutable

/**
 * Adds no members to Collection; implementing it marks a collection as immutable.
 */
interface ImmutableCollection<out E> : Collection<E>
