package com.ralrazo.aurora.firebase

/**
 * Analytics of the first phase of a Drive backup sync (p1): the start, and the network, permission
 * and account checks before any Drive request. The later phases are in Analytics.
 */
object FirebaseLogUtils {

    /** userSync is true for a sync the user started, false for an automatic one. */
    @JvmStatic
    fun reportSyncStart(userSync: Boolean) {
        DataReportUtils.reportEvent("sync_p1_start")
        DataReportUtils.reportEvent(if (userSync) "sync_p1_start_user" else "sync_p1_start_auto")
    }

    @JvmStatic
    fun reportSyncCheckNetwork() {
        DataReportUtils.reportEvent("sync_p1_check_network")
    }

    @JvmStatic
    fun reportSyncNoNetwork() {
        DataReportUtils.reportEvent("sync_p1_no_network")
    }

    @JvmStatic
    fun reportSyncNetworkOk() {
        DataReportUtils.reportEvent("sync_p1_network_OK")
    }

    @JvmStatic
    fun reportSyncNoPermission() {
        DataReportUtils.reportEvent("sync_p1_no_permission")
    }

    @JvmStatic
    fun reportSyncPermissionOk() {
        DataReportUtils.reportEvent("sync_p1_permission_OK")
    }

    @JvmStatic
    fun reportSyncNoAccount() {
        DataReportUtils.reportEvent("sync_p1_no_account")
    }
}
