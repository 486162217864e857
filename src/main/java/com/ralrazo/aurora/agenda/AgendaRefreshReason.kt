package com.ralrazo.aurora.agenda

/**
 * Reasons a refresh of the agenda can be requested; Mixed covers more than one at once.
 */
enum class AgendaRefreshReason {
    Enter,
    EventsChanged,
    CalendarsChanged,
    StickerChanged,
    MoonPhaseChanged,
    SettingsChanged,
    Legacy,
    Mixed
}
