/*
 * Exercises Job3DataSync's mission builders and TaskSyncJob's block runner without Drive. A
 * MissionHelper built from the task builder and a LocalDriveService turns local tasks and remote
 * packs into syncMissionList through compareData. Each test reads the missions' pending items,
 * progress, pack index and change count. A memo round trip checks that body types survive the pack
 * JSON. A two-block run checks that a block that always fails does not stop the next one.
 */
package com.ralrazo.aurora.drivesync.job

import codeblock.CodeBlock
import com.google.api.services.drive.model.File
import com.lorberio.libsync.SyncConfig2
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.drivesync.base.ResSyncItem
import com.ralrazo.aurora.drivesync.mission.MissionHelper
import com.ralrazo.aurora.drivesync.mission.RemoteInfo
import com.ralrazo.aurora.drivesync.mission.RemotePack
import com.ralrazo.aurora.drivesync.mission.RemoteStatus
import com.ralrazo.aurora.drivesync.model.SyncTaskBean
import com.ralrazo.aurora.drivesync.serviceapi.LocalDriveService
import com.ralrazo.aurora.editor.entry.DiaryBodyAudio
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

/**
 * Drive sync: how the data-sync job turns local tasks and the packs listed in the config into
 * pack missions.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class Job3DataSyncTest {

    /**
     * JUnit creates a new instance for each test, so syncMissionList and missionNeedChangeCount
     * start empty in every test.
     */
    private val helper = MissionHelper<SyncTaskBean, File>(Job3DataSync.TaskMissionBuilder(), LocalDriveService())

    /**
     * Each task differs by createTime. updateTime defaults to 0, and
     * unchangedRemotePackTakesTheLocalOnlyTask sets it to match a remote entry.
     */
    private fun task(createTime: Long, updateTime: Long = 0) =
        SyncTaskBean("local", createTime).apply { this.updateTime = updateTime }

    @Test
    fun localTasksWithoutRemotePacksFillNewPacksOfTwoHundred() {
        val items: List<ResSyncItem> = (1..250L).map { task(it) }

        // Null means there are no remote packs. 10000 is the starting progress, and each new pack
        // takes the next value: 10000, then 10001.
        helper.compareData(null, items, 10000)

        // 250 tasks fill one full pack of 200 and a second pack with the remaining 50.
        assertEquals(listOf(200, 50), helper.syncMissionList.map { it.pendingItems!!.size })
        assertEquals(listOf(10000, 10001), helper.syncMissionList.map { it.progress })
        // The new packs are numbered from 1.
        assertEquals(listOf(1, 2), helper.syncMissionList.map { helper.parsePackIndex(it.remotePack) })
        assertEquals(2, helper.missionNeedChangeCount)
    }

    @Test
    fun unchangedRemotePackTakesTheLocalOnlyTask() {
        val synced = task(1, updateTime = 5)
        val localOnly = task(2)
        // The pack's list already holds the synced task with the same update time (5) as the local
        // copy.
        val pack = RemotePack("taskPack_1_3").apply {
            list = listOf(RemoteInfo(synced.syncId, 5, null, RemoteStatus.STATUS_ACTIVE))
        }

        helper.compareData(listOf(pack), listOf(synced, localOnly), 0)

        val mission = helper.syncMissionList.single()
        // The pack had no change (5) until the local-only task was appended to it.
        assertEquals(0, mission.total)
        // Only the task the pack lacked is pending; the synced task is not re-sent.
        assertEquals(listOf(localOnly), mission.pendingItems)
        assertEquals(1, helper.missionNeedChangeCount)
    }

    @Test
    fun memoBodiesKeepTheirKindThroughThePackJson() {
        val builder = Job3DataSync.MemoMissionBuilder()
        val memo = MemoEntity("title", listOf(DiaryBodyText().apply { content = "hello" }, DiaryBodyAudio()))

        // The memo goes through convertJson and then back through convertLIList.
        val read = builder.convertLIList(builder.convertJson(arrayListOf(memo))).single()

        val bodies = read.bodyList!!
        // Each body keeps its own runtime class after the round trip, not just a common base type.
        assertEquals(listOf(DiaryBodyText::class.java, DiaryBodyAudio::class.java), bodies.map { it.javaClass })
        assertEquals("hello", (bodies[0] as DiaryBodyText).content)
        assertEquals(memo.syncId, read.syncId)
    }

    @Test
    fun aFailedMissionDoesNotUseUpTheAttemptsOfTheNextOne() {
        // The batch size is 1, with up to 15 retries within 6 s. The test requires the failing
        // block's retries not to cost the next block its run.
        val job = TaskSyncJob(JobName.TASK_SYNC, SyncConfig2(retryCount = 15, timeoutMillis = 6_000, batchSize = 1))
        val errors = ArrayList<Throwable?>()
        var secondRan = false
        val failing = object : CodeBlock() {
            override suspend fun execute(index: Int) { throw IllegalStateException("pack upload failed") }
            override fun onError(e: Throwable?) { errors.add(e) }
        }
        val next = object : CodeBlock() {
            override suspend fun execute(index: Int) { secondRan = true }
            override fun onError(e: Throwable?) { errors.add(e) }
        }
        // A single-thread executor backs the coroutine dispatcher. It is shut down in finally so
        // its thread ends even when runBlocks throws.
        val executor = Executors.newSingleThreadExecutor()
        try {
            job.runBlocks(executor.asCoroutineDispatcher(), listOf(failing, next))
        } finally {
            executor.shutdown()
        }

        assertEquals(true, secondRan)
        // onError is called once per block: with the failure for the block that always throws, and
        // with null for the block that ran.
        assertEquals(listOf("pack upload failed", null), errors.map { it?.message })
    }
}
