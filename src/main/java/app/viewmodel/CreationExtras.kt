package app.viewmodel

abstract class CreationExtras {
    interface Key

    /**
     * Subclasses share this map, and MutableCreationExtras copies it when constructed.
     */
    internal val map: MutableMap<Key, Any?> = mutableMapOf()

    abstract operator fun get(key: Key): Any?

    object Empty : CreationExtras() {
        override fun get(key: Key): Any? {
            return null
        }
    }
}
