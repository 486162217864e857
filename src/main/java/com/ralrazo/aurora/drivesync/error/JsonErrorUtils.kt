package com.ralrazo.aurora.drivesync.error

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import java.io.StringReader
import java.lang.reflect.Type
import kotlin.math.max
import kotlin.math.min

/**
 * JSON 常见报错的定位与修复工具。
 */
object JsonErrorUtils {
    @JvmStatic
    fun repairJson(json: String): String {
        // Blank input is returned unchanged.
        if (json.isBlank()) {
            return json
        }
        var repaired = json
        // Drops trailing commas before a closing brace or bracket. For example, {"a":1,} becomes
        // {"a":1}.
        repaired = repaired.replace(Regex(",\\s*}"), "}")
        repaired = repaired.replace(Regex(",\\s*]"), "]")
        // Inserts a missing comma between a string value and the next key. For example, "x"key":
        // becomes "x","key":.
        repaired = repaired.replace(
            Regex("(:\\s*)\"([^\"]*)\"([a-zA-Z_][a-zA-Z0-9_]*)\"\\s*:"),
            "$1\"$2\",\"$3\":"
        )
        return repaired
    }

    @JvmStatic
    fun extractParseErrorSnippet(throwable: Throwable, maxLength: Int): String {
        // Only runs when the direct cause's message carries a "path $..." location. It then
        // returns the segment from the first JSON-parse MissionException found in the cause chain,
        // or "" if there is none.
        val path = throwable.cause?.message.orEmpty()
        val pathMatch = Regex("path \\$[^\\s]+").find(path)
        if (pathMatch != null) {
            var cursor: Throwable? = throwable
            while (cursor != null) {
                if (cursor is MissionException &&
                    cursor.missionCode == MissionException.MissionCode.MISSION_JSON_PARSE_ERROR
                ) {
                    return extractJsonSegment(cursor, maxLength)
                }
                cursor = cursor.cause
            }
        }
        return ""
    }

    @JvmStatic
    fun fromJsonSafely(gson: Gson, json: String, type: Type): Any? {
        StringReader(json).use { reader ->
            JsonReader(reader).use { jsonReader ->
                jsonReader.isLenient = true
                return gson.fromJson<Any>(jsonReader, type)
            }
        }
    }

    @JvmStatic
    fun fixUpdateTimeQuote(json: String, enabled: Boolean): String? {
        if (!enabled) {
            return null
        }
        val key = "\"updateTime\":"
        val index = json.indexOf(key)
        if (index >= 0 && index != 0) {
            val prev = json[index - 1]
            if (prev == '"') {
                return null
            }
            // The quote goes before the comma. For example, 5,"updateTime": becomes
            // 5","updateTime":.
            if (prev == ',') {
                return json.take(index - 1) + "\"" + json.substring(index - 1)
            }
            val prefix = json.take(index)
            val suffix = json.substring(index)
            // With no comma before the key, both a closing quote and a comma are inserted.
            return "$prefix\"," + suffix
        }
        return null
    }

    @JvmStatic
    fun insertClosingQuote(json: String, offset: Int): String? {
        // The offset is clamped so substring cannot go out of range. Offset 5 inserts `",` at
        // index 4.
        val start = (offset - 1).coerceIn(0, json.length)
        if (start < 0 || start > json.length) {
            return null
        }
        val prefix = json.take(start)
        val suffix = json.substring(start)
        return "$prefix\"," + suffix
    }

    @JvmStatic
    fun insertQuoteAt(json: String, column: Int, exact: Boolean): String? {
        // With exact set, column is used as a 0-based index. Otherwise it is treated as 1-based.
        val index = if (exact) column else column - 1
        val start = index.coerceIn(0, json.length)
        if (start < 0 || start > json.length) {
            return null
        }
        val prefix = json.take(start)
        val suffix = json.substring(start)
        return "$prefix\"" + suffix
    }

    @JvmStatic
    fun buildErrorContext(json: String, throwable: Throwable, maxLength: Int): String {
        if (json.isBlank()) {
            return ""
        }
        try {
            // Only the throwable and its direct cause are searched for a column number.
            val errorMessage = buildString {
                append(throwable.message.orEmpty())
                append(" ")
                append(throwable.cause?.message.orEmpty())
            }

            val columnMatch = Regex(
                pattern = "(?:at\\s+)?(?:line\\s+\\d+\\s+)?column\\s+(\\d+)",
                option = RegexOption.IGNORE_CASE
            ).find(errorMessage)
            if (columnMatch != null) {
                val column = columnMatch.groupValues[1].toIntOrNull()
                if (column != null && column > 0 && column <= json.length) {
                    // The window is centered on the column. With maxLength 200 and column 500, it
                    // shows characters 400..600.
                    val contextRadius = maxLength / 2
                    val startIndex = max(0, column - contextRadius)
                    val endIndex = min(json.length, column + contextRadius)
                    val context = json.substring(startIndex, endIndex)
                    val prefixInfo = if (startIndex > 0) {
                        "...[position $column, showing $startIndex..$endIndex of ${json.length}]..."
                    } else {
                        "[position $column, showing 0..$endIndex of ${json.length}]..."
                    }
                    return "$prefixInfo\n$context"
                }
            }

            // Without a usable column, the head of the text is shown, cut to maxLength.
            return if (json.length > maxLength) {
                json.take(maxLength) + "...[truncated, total length: ${json.length}]"
            } else {
                json
            }
        } catch (e: Exception) {
            // Any failure while building the context falls back to the same head truncation.
            return if (json.length > maxLength) {
                json.take(maxLength) + "...[truncated, total length: ${json.length}]"
            } else {
                json
            }
        }
    }

    @JvmStatic
    fun findColumnNumber(throwable: Throwable): Int? {
        // Joins messages from the whole cause chain. The first column match wins.
        val errorMessage = buildString {
            var current: Throwable? = throwable
            while (current != null) {
                if (current.message != null) {
                    append(current.message)
                    append(" ")
                }
                current = current.cause
            }
        }

        val columnMatch = Regex(
            pattern = "(?:at\\s+)?(?:line\\s+\\d+\\s+)?column\\s+(\\d+)",
            option = RegexOption.IGNORE_CASE
        ).find(errorMessage) ?: return null

        return columnMatch.groupValues[1].toIntOrNull()
    }

    @JvmStatic
    fun extractJsonSegment(missionException: MissionException, maxLength: Int): String {
        val message = missionException.errorMessage
        val index = message.indexOf("\n")
        // The segment is the text after the first newline. It is empty if there is no newline or
        // the newline is the last character.
        if (index < 0 || index >= message.length - 1) {
            return ""
        }
        val snippet = message.substring(index + 1)
        return truncateSegment(snippet, maxLength)
    }

    @JvmStatic
    fun truncateSegment(jsonSegment: String, maxLength: Int): String {
        return if (jsonSegment.length <= maxLength) {
            jsonSegment
        } else {
            jsonSegment.take(maxLength) + "...[truncated, total length: ${jsonSegment.length}]"
        }
    }
}
