package com.lorberio.libsync

/**
 * code is a var, so any holder of a constant can change its number for every user of that
 * constant.
 */
enum class ErrorCode(var code: Int) {
    UNKNOWN(-1),
    // 网络错误码
    NETWORK_CONNECT_EXCEPTION(1),
    NETWORK_CONNECT_TIMEOUT(2),
    NETWORK_CONNECTION_REFUSED(3),
    NETWORK_CONNECT_PERMISSION_DENIED(4),
    NETWORK_UNREACHABLE(5),

    NETWORK_HOST_UNKNOWN(6),

    NETWORK_HOST_UNKNOWN_IP(7),

    NETWORK_SSL_CLOSE(8),

    /**
     * Numbering jumps from 8 to 21 and again after 24, so codes are not contiguous and cannot be
     * used as indexes.
     */
    NETWORK_READ_TIMEOUT(21),
    NETWORK_CONNECTION_RESET(22),
    NETWORK_CONNECTION_SOFTWARE_ABORT(23),

    NETWORK_SSL_EXCEPTION(24),

    NETWORK_SOCKET_EXCEPTION(39),
    NETWORK_BROKEN_PIPE(41),

    // 作业错误码
    MISSION_FAIL(100),
    PHONE_STORAGE_FULL(101),
    FILE_NOT_FOUND(102),
    FILE_PATH_INVALID(103),

    // Google Drive ERROR
    DRIVE_GOOGLE_ERROR(300),
    DRIVE_GOOGLE_STORAGE_QUOTA_EXCEEDED(301),
    DRIVE_GOOGLE_PERMISSION(302),
    DRIVE_GOOGLE_FILE_NOT_FOUND(303),
}
