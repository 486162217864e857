/*
 * Calls EventManagerLocal.syncCalendars with the Robolectric application, which holds no calendar
 * permission, and collects every callback result. Exactly one result, unsuccessful, must arrive
 * before the call returns.
 */
package com.ralrazo.aurora.database.event

import app.calendar.model.BaseResult
import db.SyncCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Calendar import from the group dialogs: without the calendar permission the sync fails at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EventManagerLocalSyncTest {

    @Test
    fun syncWithoutPermissionReportsFailureAtOnce() {
        val results = ArrayList<Boolean>()
        EventManagerLocal.syncCalendars(RuntimeEnvironment.getApplication(), 800, false, object : SyncCallback {
            override fun onSyncResult(syncResult: BaseResult, name: String) {
                results.add(syncResult.success)
            }
        })
        assertEquals(1, results.size)
        assertFalse(results[0])
    }
}
