package app.config

import android.content.res.Configuration

/**
 * Holds the enabled flag and, when given, the configuration that came with the change.
 */
class ConfigChangeRecord(val enabled: Boolean) {
    private var configuration: Configuration? = null

    constructor(enabled: Boolean, newConfig: Configuration) : this(enabled) {
        configuration = newConfig
    }
}
