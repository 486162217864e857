package com.ralrazo.aurora.drivesync.error

import caldav.FileUtils
import com.ralrazo.aurora.utils.IoUtils
import java.io.File

/**
 * 各个同步任务项的异常
 */
class MissionException : RuntimeException {
    val missionCode: MissionCode
    val errorMessage: String

    constructor(errorCode: MissionCode, message: String) : super(message) {
        missionCode = errorCode
        errorMessage = message
    }

    constructor(errorCode: MissionCode, message: String, cause: Throwable) : super(message, cause) {
        missionCode = errorCode
        errorMessage = message
    }

    var logFile: File? = null
    var logFileFail: Exception? = null
    var errorFile: File? = null

    /**
     * The copy is named with a "log_" prefix and placed in the log directory. If the copy fails,
     * logFile is set to null and the exception is kept in logFileFail. Each call overwrites the
     * previous pair.
     */
    fun setJsonLogFile(tempZipFile: File){
        var file: File? = null
        var e: Exception? = null
        try {
            file = File(FileUtils.getLogDir(), "log_${tempZipFile.name}")
            IoUtils.copyFile(tempZipFile, file)
        } catch (e2: Exception) {
            e = e2
            file = null
        }
        logFile = file
        logFileFail = e
    }

    fun setZipLogFile(tempZipFile: File){
        var file: File? = null
        var e: Exception? = null
        try {
            file = File(FileUtils.getLogDir(), "log_${tempZipFile.name}")
            IoUtils.copyFile(tempZipFile, file)
        } catch (e2: Exception) {
            e = e2
            file = null
        }
        logFile = file
        logFileFail = e
    }


    /**
     * The reason text is not stored as a property, so it cannot be read back from the constant.
     */
    enum class MissionCode(reason:String) {
        MISSION_JSON_PARSE_ERROR ("parse error"),
        MISSION_JSON_PARSE_EMPTY ("parse empty"),
        MISSION_ZIP_PREPARE ("zip prepare"),
        MISSION_ZIP_RES("zip res"),
        MISSION_ZIP_PACK("zip pack"),
        MISSION_UNZIP_RES ("unzip res"),
        MISSION_UNZIP_PACK("unzip pack")
    }

}
