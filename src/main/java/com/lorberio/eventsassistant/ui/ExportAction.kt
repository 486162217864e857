package com.lorberio.eventsassistant.ui

/**
 * Available export destinations.
 */
enum class ExportAction { SAVE, SHARE }
