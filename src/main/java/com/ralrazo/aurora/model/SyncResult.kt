package com.ralrazo.aurora.model

import app.calendar.model.BaseResult

/**
 * Outcome of a sync of the phone's calendars or contacts.
 */
class SyncResult(success: Boolean) : BaseResult(success)
