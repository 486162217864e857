package com.ralrazo.aurora.firebase

import com.ralrazo.aurora.drivesync.job.SyncJobBase
import com.ralrazo.aurora.drivesync.mission.MissionType

/**
 * Every reporter here maps one sync step to fixed event names. Editing a string sends a
 * differently named event, and existing counts under the old name stop growing.
 */
object Analytics {

    @JvmStatic
    fun reportAttachDownFail(missionType: MissionType, errorMsg: String) {
        // The failure text is cut to 100 characters plus "..." so the detail stays bounded at 103
        // characters.
        DataReportUtils.reportEventWithDetail(
            "sync_p4_${missionType.name}_attach_down_fail",
            "sync_failreason",
            errorMsg.truncateReason()
        )
    }

    @JvmStatic
    fun reportAttachDownStart(missionType: MissionType) {
        DataReportUtils.reportEvent("sync_p4_${missionType.name}_attach_down_start")
    }

    @JvmStatic
    fun reportAttachUpCheck(
        stage: String,
        result: String,
        reason: String,
        expectCount: Int,
        copiedCount: Int,
        zipCount: Int,
        outputBytes: Long,
        hasResponseFileId: Boolean
    ) {
        // All fields are packed into one detail string. For example, stage "zip", result "ok",
        // reason "none", counts 3/3/1, 2048 bytes and true give
        // "stage_zip_result_ok_reason_none_expectcount_3_copiedcount_3_zipcount_1_zipsize_2048_hasresfid_true".
        DataReportUtils.reportEventWithDetail(
            "sync_event_attach_up_check",
            "detail",
            "stage_${stage}" +
                    "_result_${result}" +
                    "_reason_${reason}" +
                    "_expectcount_$expectCount" +
                    "_copiedcount_$copiedCount" +
                    "_zipcount_$zipCount" +
                    "_zipsize_$outputBytes" +
                    "_hasresfid_$hasResponseFileId"
        )
    }

    @JvmStatic
    fun reportAttachUpFail(missionType: MissionType, errorMsg: String) {
        DataReportUtils.reportEventWithDetail(
            "sync_p4_${missionType.name}_attach_up_fail",
            "sync_failreason",
            errorMsg.truncateReason()
        )
    }

    @JvmStatic
    fun reportAttachUpStart(missionType: MissionType) {
        DataReportUtils.reportEvent("sync_p4_${missionType.name}_attach_up_start")
    }

    @JvmStatic
    fun reportBadPackSkipped(
        missionType: MissionType,
        packId: String,
        driveFileId: String?,
        reason: String
    ) {
        // Ids are cut to their first 32 characters. A null file id becomes empty, so the detail
        // ends in "_fid_".
        val typePart = missionType.name
        val packPart = packId.take(32)
        val fidPart = driveFileId?.take(32).orEmpty()
        DataReportUtils.reportEventWithDetail(
            "sync_bad_pack_skipped",
            "detail",
            "type_${typePart}_reason_${reason}_pack_${packPart}_fid_${fidPart}"
        )
    }

    @JvmStatic
    fun reportCompareListCreateOk() {
        DataReportUtils.reportEvent("sync_p3_CompareList_create_OK")
    }

    @JvmStatic
    fun reportCompareListCreateStart() {
        DataReportUtils.reportEvent("sync_p3_CompareList_create_start")
    }

    @JvmStatic
    fun reportCompareListNeedChange(hasAttach: Boolean) {
        // The two need-change events are always sent, then exactly one of the attachment or
        // profile-only events follows.
        DataReportUtils.reportEvent("sync_p3_CompareList_Needchange")
        DataReportUtils.reportEvent("sync_p_start_needchange")
        if (hasAttach) {
            DataReportUtils.reportEvent("sync_p_start_needchange_other")
        } else {
            DataReportUtils.reportEvent("sync_p_start_needchange_profileonly")
        }
    }

    @JvmStatic
    fun reportCompareListNoChange() {
        DataReportUtils.reportEvent("sync_p3_CompareList_Nochange")
    }

    @JvmStatic
    fun reportConfigJsonFail(errorMsg: String) {
        DataReportUtils.reportEventWithDetail(
            "sync_p6_make_configJSON_fail",
            "sync_failreason",
            errorMsg.truncateReason()
        )
    }

    @JvmStatic
    fun reportConfigJsonFinish() {
        DataReportUtils.reportEvent("sync_p6_make_configJSON_finish")
    }

    @JvmStatic
    fun reportConfigJsonStart() {
        DataReportUtils.reportEvent("sync_p6_make_configJSON_start")
    }

    @JvmStatic
    fun reportDownSingleFail(missionType: MissionType, errorMsg: String) {
        DataReportUtils.reportEventWithDetail(
            "sync_p4_${missionType.name}_down_single_fail",
            "sync_failreason",
            errorMsg.truncateReason()
        )
    }

    @JvmStatic
    fun reportDownSingleStart(missionType: MissionType) {
        DataReportUtils.reportEvent("sync_p4_${missionType.name}_down_single_start")
    }

    @JvmStatic
    fun reportFetchDriveEmpty() {
        DataReportUtils.reportEvent("sync_p2_fetchDrive_empty")
    }

    @JvmStatic
    fun reportFetchDriveFail(errorMsg: String) {
        DataReportUtils.reportEventWithDetail(
            "sync_p2_fetchDrive_Fail",
            "sync_failreason",
            errorMsg.truncateReason()
        )
    }

    @JvmStatic
    fun reportFetchDriveOk() {
        DataReportUtils.reportEvent("sync_p2_fetchDrive_OK")
    }

    @JvmStatic
    fun reportFetchDriveStart() {
        DataReportUtils.reportEvent("sync_p2_fetchDrive_start")
    }

    @JvmStatic
    fun reportLoginNoDrive() {
        DataReportUtils.reportEvent("sync_p1_login_noDrive")
    }

    @JvmStatic
    fun reportLoginNoDriveReqFail(code: Int?) {
        DataReportUtils.reportEvent("sync_p1_login_noDrive_req_fail")
        // The plain failure event is always counted. A second, code-specific event such as
        // "..._fail_403" is added only when a code is known.
        if (code != null) {
            DataReportUtils.reportEvent("sync_p1_login_noDrive_req_fail_${code}")
        }
    }

    @JvmStatic
    fun reportLoginNoDriveReq() {
        DataReportUtils.reportEvent("sync_p1_login_noDrive_req")
    }

    @JvmStatic
    fun reportLoginNoDriveReqOk() {
        DataReportUtils.reportEvent("sync_p1_login_noDrive_req_OK")
    }

    @JvmStatic
    fun reportLoginNoLogin() {
        DataReportUtils.reportEvent("sync_p1_login_noLogin")
    }

    @JvmStatic
    fun reportLoginOk() {
        DataReportUtils.reportEvent("sync_p1_login_ok")
    }

    @JvmStatic
    fun reportLoginOkNetwork() {
        DataReportUtils.reportEvent("sync_p1_login_ok_network")
    }

    @JvmStatic
    fun reportLoginOkNoNetwork() {
        DataReportUtils.reportEvent("sync_p1_login_ok_nonetwork")
    }

    @JvmStatic
    fun reportLoginWithDrive() {
        DataReportUtils.reportEvent("sync_p1_login_withDrive")
    }

    /**
     * Sends the finish event, then exactly one outcome event: perfect when nothing failed, partial
     * when some zips failed, fail otherwise.
     */
    @JvmStatic
    fun reportMissionFinish(missionType: MissionType, numZips: Int, numFails: Int) {
        val typeName: String = missionType.name
        DataReportUtils.reportEvent("sync_p4_${typeName}_mission_finish")
        // No failures counts as perfect even when numZips is 0.
        if (numFails == 0) {
            DataReportUtils.reportEvent("sync_p4_${typeName}_finish_perfect")
            return
        }

        // For example, numZips 5 and numFails 2 gives partial with detail "sync<TYPE>_5_2".
        // numFails 5 of 5 gives fail.
        if (numFails < numZips) {
            val failDetail = "sync${missionType.name}_${numZips}_$numFails"
            DataReportUtils.reportEventWithDetail(
                "sync_p4_${typeName}_finish_partial",
                "detail",
                failDetail
            )
        } else {
            DataReportUtils.reportEvent("sync_p4_${typeName}_finish_fail")
        }
    }

    @JvmStatic
    fun reportMissionStart(missionType: MissionType) {
        DataReportUtils.reportEvent("sync_p4_${missionType.name}_mission_start")
    }

    @JvmStatic
    fun reportPackError(missionType: MissionType) {
        DataReportUtils.reportEvent("sync_pack_error_${missionType.name}")
    }

    @JvmStatic
    fun reportSignInReqFail(code: Int?) {
        DataReportUtils.reportEvent("sync_signin_req_fail")
        // As with the no-drive request, a code-specific event is added only when a code is
        // present.
        if (code != null) {
            DataReportUtils.reportEvent("sync_signin_req_fail_${code}")
        }
    }

    @JvmStatic
    fun reportSignInReqOkNoDriveReqFail(code: Int?) {
        DataReportUtils.reportEvent("sync_signin_req_OK_noDrive_req_fail")
        if (code != null) {
            DataReportUtils.reportEvent("sync_signin_req_OK_noDrive_req_f${code}")
        }
    }

    @JvmStatic
    fun reportPageShow(hasLogin: Boolean) {
        DataReportUtils.reportEventWithOptional("sync_page_show_total")
        if (hasLogin) {
            DataReportUtils.reportEvent("sync_page_show_signed")
        } else {
            DataReportUtils.reportEvent("sync_page_show_signneed")
        }
    }

    @JvmStatic
    fun reportSignInRetryClick() {
        DataReportUtils.reportEvent("sync_signin_req_fail_retry_click")
    }

    @JvmStatic
    fun reportSignInRetryShow() {
        DataReportUtils.reportEvent("sync_signin_req_fail_retry_show")
    }

    @JvmStatic
    fun reportSignInStart() {
        DataReportUtils.reportEvent("sync_signin_start")
    }

    @JvmStatic
    fun reportSignInNoNetwork() {
        DataReportUtils.reportEvent("sync_signin_nonetwork")
    }

    @JvmStatic
    fun reportSignInReq() {
        DataReportUtils.reportEvent("sync_signin_req")
    }

    @JvmStatic
    fun reportSignInReqOk() {
        DataReportUtils.reportEvent("sync_signin_req_OK")
    }

    @JvmStatic
    fun reportSignInTotal() {
        DataReportUtils.reportEvent("sync_signin_total")
    }

    @JvmStatic
    fun reportSignInClick() {
        DataReportUtils.reportEventWithOptional("sync_signin_click")
        DataReportUtils.reportEventWithOptional("sync_signin_click_total")
    }

    @JvmStatic
    fun reportSignInReqOkNoDriveReqOk() {
        DataReportUtils.reportEvent("sync_signin_req_OK_noDrive_req_OK")
    }

    @JvmStatic
    fun reportSignInReqOkNoDriveReq() {
        DataReportUtils.reportEvent("sync_signin_req_OK_noDrive_req")
    }

    @JvmStatic
    fun reportSignInReqOkNoDrive() {
        DataReportUtils.reportEvent("sync_signin_req_OK_noDrive")
    }

    @JvmStatic
    fun reportSignInReqOkWithDrive() {
        DataReportUtils.reportEvent("sync_signin_req_OK_withDrive")
    }

    @JvmStatic
    fun reportSignInMismatchClose() {
        DataReportUtils.reportEvent("sync_signin_mismatch_close")
    }

    @JvmStatic
    fun reportSignInMismatchDownload() {
        DataReportUtils.reportEvent("sync_signin_mismatch_download")
    }

    @JvmStatic
    fun reportSignInMismatchShow() {
        DataReportUtils.reportEvent("sync_signin_mismatch_show")
    }

    @JvmStatic
    fun reportSingleStartFail(missionType: MissionType, errorMsg: String) {
        DataReportUtils.reportEventWithDetail(
            "sync_p4_${missionType.name}_single_start",
            "sync_failreason",
            errorMsg.truncateReason()
        )
    }

    @JvmStatic
    fun reportSingleStart(missionType: MissionType) {
        DataReportUtils.reportEvent("sync_p4_${missionType.name}_single_start")
    }

    @JvmStatic
    fun reportStartTotal(isRestored: Boolean) {
        DataReportUtils.reportEvent("sync_p_start_total")
        // Exactly one of auto or manual follows the total, so the two add up to it.
        if (isRestored) {
            DataReportUtils.reportEvent("sync_p_start_auto")
        } else {
            DataReportUtils.reportEvent("sync_p_start_manual")
        }
    }

    @JvmStatic
    fun reportSyncButtonClick() {
        DataReportUtils.reportEventWithOptional("sync_button_click")
    }

    /**
     * Reads counters stored by position on the job. Any value that is missing counts as 0.
     */
    @JvmStatic
    fun reportSyncFinish(job7UpdateConfig: SyncJobBase) {
        // Slot 0 marks a profile change only when it equals exactly 1.
        val hasProfile = (job7UpdateConfig.getIntValue(0) ?: 0) == 1
        val numDownAttach = job7UpdateConfig.getIntValue(1) ?: 0
        if (numDownAttach > 0) {
            val numCopyAttach = job7UpdateConfig.getIntValue(2) ?: 0
            val numZipAttach = job7UpdateConfig.getIntValue(3) ?: 0
            val numFailAttach = job7UpdateConfig.getIntValue(4) ?: 0
            // Perfect means attachments were downloaded and slots 2, 3 and 4 together add up to 0.
            if (numCopyAttach + numZipAttach + numFailAttach == 0) {
                DataReportUtils.reportEvent("sync_p_finish_perfect")
            }
        } else if (hasProfile) {
            DataReportUtils.reportEvent("sync_p_finish_perfect_onlyprofile")
        }
        // Success is always reported, whether or not a perfect event was sent, followed by exactly
        // one of the other or profile-only events.
        DataReportUtils.reportEvent("sync_p_success")
        if (numDownAttach > 0) {
            DataReportUtils.reportEvent("sync_p_success_other")
        } else {
            DataReportUtils.reportEvent("sync_p_success_profileonly")
        }
    }

    @JvmStatic
    fun reportUpSingleFail(missionType: MissionType, errorMsg: String) {
        DataReportUtils.reportEventWithDetail(
            "sync_p4_${missionType.name}_up_single_fail",
            "sync_failreason",
            errorMsg.truncateReason()
        )
    }

    @JvmStatic
    fun reportUpSingleStart(missionType: MissionType) {
        DataReportUtils.reportEvent("sync_p4_${missionType.name}_up_single_start")
    }

    /**
     * Strings up to 100 characters pass through unchanged. A 150-character string becomes its
     * first 100 characters plus "...".
     */
    fun String.truncateReason(): String =
        if (length <= 100) this else take(100) + "..."
}
