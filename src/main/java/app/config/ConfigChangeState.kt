package app.config

import android.content.res.Configuration

/**
 * Holds the enabled flag and, when given, the configuration that came with the change.
 */
class ConfigChangeState(val enabled: Boolean) {
    private var configuration: Configuration? = null

    constructor(enabled: Boolean, newConfig: Configuration) : this(enabled) {
        configuration = newConfig
    }
}
