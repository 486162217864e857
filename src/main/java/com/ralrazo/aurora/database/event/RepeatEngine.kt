package com.ralrazo.aurora.database.event

/**
 * The repeat rules' engine: the callers that import RepeatEngine use EventRepeatUtils, which
 * finds the occurrences of a repeat and describes it.
 */
typealias RepeatEngine = EventRepeatUtils
