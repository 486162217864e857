package com.lorberio.eventsassistant.ui

/**
 * Available export formats.
 */
enum class ExportFormat { JSON, CSV }
