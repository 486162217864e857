package app.viewmodel

class MutableCreationExtras : CreationExtras {
    constructor(initialExtras: CreationExtras = Empty) {
        // Entries are copied, so later sets leave initialExtras unchanged.
        map.putAll(initialExtras.map)
    }

    override operator fun get(key: Key) = map[key]

    operator fun set(key: Key, value: Any?) {
        map[key] = value
    }
}
