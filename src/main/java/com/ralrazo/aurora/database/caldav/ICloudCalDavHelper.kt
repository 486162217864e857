package com.ralrazo.aurora.database.caldav

import android.net.Uri
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.StreamUtils
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.Pair
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.w3c.dom.Document
import org.w3c.dom.Element
import intent.AppLogger
import helpers.CalDavUrlUtils
import network.CalDavClient

object ICloudCalDavHelper {

    fun fetchCalendarList(
        userName: String,
        credential: String
    ): Pair<Response, java.util.ArrayList<ICloudCalendarSkeleton>> {

        val icsUrl = ArrayList<ICloudCalendarSkeleton>()
        val client = CalDavClient.getInstance()
        val principalResult = client.sendPropfind(
            "https://caldav.icloud.com",
            credential,
            "<propfind xmlns='DAV:'><prop><current-user-principal/></prop></propfind>",
            "application/x-www-form-urlencoded",
            "0",
            "current-user-principal"
        )
        val httpResponse = principalResult.first
        var path = principalResult.second
        // 服务器未返回 principal 路径时使用上次保存的路径
        if (path.isNullOrBlank()) {
            // The fallback is keyed by user name, so a stale path can be reused after the server
            // stops reporting one; a non-blank result is always written back first.
            path = SharedPrefUtils.getString(userName + "_path", "")
        } else {
            SharedPrefUtils.putString(userName + "_path", path)
        }
        AppLogger.log("CalDavHelper", "checkConnect", "path $path")
        // With no path either from the server or from storage, there is nothing to follow, and an
        // empty list is returned with the principal response.
        if (path.isNullOrBlank()) {
            return Pair(httpResponse, icsUrl)
        }
        val calendarResult = client.sendPropfind(
            "https://caldav.icloud.com" + path,
            credential,
            "<propfind xmlns='DAV:' xmlns:caldav='urn:ietf:params:xml:ns:caldav'><prop><caldav:calendar-home-set/></prop></propfind>",
            "application/x-www-form-urlencoded",
            "0",
            "calendar-home-set"
        )
        val urlForSetCalendar = calendarResult.second
        // The response returned here is the home-set lookup's, so the caller sees the status of
        // the step that failed.
        if (urlForSetCalendar.isNullOrBlank()) {
            return Pair(calendarResult.first, icsUrl)
        }
        AppLogger.log("CalDavHelper", "checkConnect", "urlFoCalendar $urlForSetCalendar")
        val calendarUri = Uri.parse(urlForSetCalendar)
        // Child hrefs are server-relative paths, so they are joined to this scheme, host and port.
        // Uri.port is -1 when the URL has no explicit port, so the port is then left out.
        val calenderUrlDomain = "https://" + calendarUri.host +
            (if (calendarUri.port != -1) ":" + calendarUri.port else "")
        val body =
            "<propfind xmlns='DAV:' xmlns:cal='http://calendarserver.org/ns/' xmlns:ical='http://apple.com/ns/ical/' xmlns:caldav='urn:ietf:params:xml:ns:caldav'><prop><displayname/><ical:calendar-color/><ical:calendar-order/><cal:getctag/><caldav:supported-calendar-component-set/></prop></propfind>"
        val mediaType = "application/x-www-form-urlencoded"
        // Depth "1" lists the home set together with its direct children; the home set itself is
        // removed below.
        val httpRequest = client.buildRequest(urlForSetCalendar, credential, body, mediaType, "1")
        val httpResponse2 = client.okHttpClient.newCall(httpRequest).execute()
        val calendarDocument = client.parseResponse(httpResponse2)

        AppLogger.log("CalDavHelper", "checkConnect", "document $calendarDocument")
        val calendarDataList = parseCalendarResponses(calendarDocument)
        AppLogger.log("CalDavHelper", "checkConnect", "calendarDataList $calendarDataList")
        for (calendarData in calendarDataList) {
            val category = calendarData.name
            val calendarPropStat = calendarData.propStat
            val component = calendarPropStat?.component
            AppLogger.log("CalDavHelper", "checkConnect", "component $component")
            // The home collection and entries without a display name are excluded;
            // calendarData.isCalendar decides what counts as a calendar.
            val isCalendar = !category.isNullOrBlank() && category != "/" && calendarData.isCalendar
            if (isCalendar) {
                val urlForCategory = calenderUrlDomain + calendarData.href
                // Skips the entry for the home-set URL itself, which the Depth 1 listing includes
                // among its children.
                if (CalDavUrlUtils.isSameUrl(urlForCategory, urlForSetCalendar)) {
                    continue
                }
                icsUrl.add(
                    ICloudCalendarSkeleton(
                        category,
                        urlForCategory,
                        calendarData.ctag,
                        calendarData.order,
                        calendarData.color
                    )
                )
                AppLogger.log("CalDavHelper", "checkConnect", "urlForCategory $urlForCategory")
            }
        }
        AppLogger.log("CalDavHelper", "checkConnect", "icsUrl ${icsUrl.size}")
        // The response returned is the listing request's, not the principal request's used on the
        // early returns.
        return Pair(httpResponse2, icsUrl)

    }

    fun uploadEventIcs(
        credential: String,
        icsEventUrl: String,
        icsContent: String
    ): Result<Response> {
        // Any Throwable, including network errors, becomes a failure result; HTTP error statuses
        // still count as success and must be checked on the Response.
        return try {
            val mediaType = "text/calendar".toMediaType()
            val requestBody = icsContent.toRequestBody(mediaType)
            val request = Request.Builder()
                .url(icsEventUrl)
                .put(requestBody)
                .header("Authorization", credential)
                .build()
            val result = CalDavClient.getInstance().okHttpClient.newCall(request).execute()
            Result.success(result)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    fun updateEventIcs(
        credential: String,
        icsEventUrl: String,
        icsContent: String
    ): Result<Response> {
        // This delegates to the same PUT used for upload, which writes the whole resource at the
        // URL in both cases.
        return uploadEventIcs(credential, icsEventUrl, icsContent)
    }

    fun deleteEvent(
        credential: String,
        eventUrl: String
    ): Result<Response> {
        return try {
            val request = Request.Builder()
                .header("Authorization", credential)
                .url(eventUrl)
                .delete()
                .build()
            val result = CalDavClient.getInstance().okHttpClient.newCall(request).execute()
            Result.success(result)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    fun fetchEvents(
        credential: String,
        skeleton: ICloudCalendarSkeleton,
        eTagMap: HashMap<String, kotlin.Pair<String, String>>? = null
    ): CalendarEventList {

        val calendarUrl = skeleton.downloadUrl
        val client = CalDavClient.getInstance()
        val calendarUri = Uri.parse(calendarUrl)
        // This uses the same host and port join as the calendar list, leaving the port out when
        // none is explicit.
        val calendarDomain = "https://" + calendarUri.host +
            (if (calendarUri.port != -1) ":" + calendarUri.port else "")
        val body =
            "<propfind xmlns='DAV:' xmlns:caldav='urn:ietf:params:xml:ns:caldav'><prop><calendar-data/><caldav:getctag/></prop></propfind>"
        val mediaType = "application/x-www-form-urlencoded"
        val httpRequest = client.buildRequest(calendarUrl, credential, body, mediaType, "1")
        val eventList = CalendarEventList(skeleton)
        val httpResponse3 = client.okHttpClient.newCall(httpRequest).execute()
        val eventDocument = client.parseResponse(httpResponse3)

        if (eventDocument != null) {
            for (eventData in parseCalendarResponses(eventDocument)) {
                val eventIcsUrl = calendarDomain + eventData.href
                val pathName: String? = eventData.name
                AppLogger.log("CalDavHelper", "checkConnect", "propData: $eventData")
                AppLogger.log("CalDavHelper", "checkConnect", "icsUrl $eventIcsUrl")
                // Only hrefs ending in .ics are downloaded; the collection's own entry and any
                // other resources are skipped.
                if (eventIcsUrl.endsWith(".ics")) {
                    // Each event is fetched separately; failures and null results are silently
                    // dropped, so one bad event does not abort the list.
                    val eventInfo = ICloudCalDavHelper.downloadEventIcs(
                        eventIcsUrl,
                        credential,
                        eTagMap?.get(eventIcsUrl)
                    ).getOrNull()
                    if (eventInfo != null) {
                        eventList.events.add(eventInfo)
                    }
                }
            }
        }
        return eventList
    }

    fun downloadEventIcs(
        eventIcsUrl: String,
        credential: String,
        iCloudEventInfo: kotlin.Pair<String, String>?
    ): Result<IcsEventData?> {
        var result: Result<IcsEventData?> = Result.success(null)
        var inputStream: InputStream? = null
        try {
            var response: Response?
            AppLogger.log("CalDavHelper", "checkConnect", "downloadFile start")
            // Without a cached pair the request is unconditional and always goes through the full
            // parse.
            if (iCloudEventInfo == null) {
                val httpRequest = Request.Builder()
                    .url(eventIcsUrl)
                    .header("Authorization", credential)
                    .build()
                response = CalDavClient.getInstance().okHttpClient.newCall(httpRequest).execute()
            } else {
                // The pair holds the value placed in IcsEventData first, then the tag sent as
                // If-None-Match and returned unchanged on 304.
                val eTag = iCloudEventInfo.first
                val eTagValue = iCloudEventInfo.second
                AppLogger.log("CalDavHelper", "checkConnect", "downloadFile eTag $eTagValue")
                val httpRequest2 = Request.Builder()
                    .url(eventIcsUrl)
                    .header("Authorization", credential)
                    .header("If-None-Match", eTagValue)
                    .build()
                response = CalDavClient.getInstance().okHttpClient.newCall(httpRequest2).execute()
                val responseCode = response.code // 获取响应码
                // A 304 means the cached copy is current, so an entry with an empty line list and
                // the stored tag is returned and the body is never read.
                if (responseCode == 304) {
                    AppLogger.log("CalDavHelper", "checkConnect", "downloadFile 304")
                    return Result.success(IcsEventData(eTag, ArrayList(), eTagValue, true))
                } else {
                    AppLogger.log("CalDavHelper", "checkConnect", "downloadFile !304")
                }
            }
            AppLogger.log(
                "CalDavHelper",
                "checkConnect",
                "response ${response.code} ${response.message}"
            )
            if (!response.isSuccessful) {
                return Result.success(null)
            } else {
                AppLogger.log("CalDavHelper", "checkConnect", "downloadFile isSuccessful")
                inputStream = response.body?.byteStream()
                val reader = InputStreamReader(inputStream)
                val stringList = ArrayList<String>()
                var uid: String? = null
                var isInEvent = false
                var isInAlarm = false
                val list = ArrayList<String>()
                reader.forEachLine {
                    list.add(it)
                }
                reader.close()
                // A trailing empty line is appended so that the last real line still gets flushed
                // into stringList by the one-line-behind loop below.
                list.add("")
                var lastLine: String? = null
                for (i in list) {
                    // Lines are handled one step late: the previous line is finalized only when
                    // the next line proves not to be a continuation, so folded lines are joined
                    // before any BEGIN/END or UID check runs.
                    val current = lastLine
                    if (current == null) {
                        if (i.isBlank() || i.isEmpty()) {
                            continue
                        }
                    } else {
                        // A line of length 1 that starts with whitespace is not treated as a
                        // continuation; it flushes the pending line and becomes the new pending
                        // line.
                        if (i.length > 1 && i[0].toString().isBlank()) {
                            // 续行：去掉行首的一个空白字符后拼接到上一行
                            lastLine = "$current${i.subSequence(1, i.length)}"
                            continue
                        }

                        if (current.contains("BEGIN:VEVENT")) {
                            isInEvent = true
                        } else if (current.contains("END:VEVENT")) {
                            isInEvent = false
                        }

                        if (current.contains("BEGIN:VALARM")) {
                            isInAlarm = true
                        } else if (current.contains("END:VALARM")) {
                            isInAlarm = false
                        }

                        // UID is taken only inside a VEVENT and outside any VALARM, so a UID on an
                        // alarm or on the calendar wrapper never overrides the event's. With
                        // several VEVENTs, the last matching UID wins.
                        if (isInEvent && isInAlarm == false) {
                            if (current.startsWith("UID:")) {
                                uid = current.substring(4, current.length)
                            }
                        }

                        stringList.add(current)
                    }
                    lastLine = i

                }

                AppLogger.log("CalDavHelper", "checkConnect", "stringList $stringList")
                // A successful download with no event UID yields success(null), the same as a
                // non-2xx response, so callers cannot tell those two cases apart.
                if (uid != null) {
                    result = Result.success(
                        IcsEventData(
                            uid,
                            stringList,
                            response.headers["Etag"]
                        )
                    )
                }


            }
        } catch (e: Throwable) {
            result = Result.failure(e)
        } finally {
            // The stream is also closed here because returns and exceptions after the body is
            // opened skip reader.close().
            StreamUtils.closeQuietly(inputStream)
        }
        return result
    }

    fun parseCalendarResponses(document: Document): List<CalDavResponse> {
        return document.getElementsByTagName("response").let { propList ->
            val responseList = arrayListOf<CalDavResponse>()
            for (i in 0 until propList.length) {
                // Every response element produces an entry, even one with no href or no accepted
                // propstat, so callers must tolerate null fields.
                val response = CalDavResponse()
                responseList.add(response)
                propList.item(i).childNodes.let { children ->
                    for (j in 0 until children.length) {
                        (children.item(j) as? Element)?.let { element ->
                            when (element.nodeName) {
                                "href" -> {
                                    response.href = element.textContent
                                }

                                "propstat" -> {
                                    CalDavPropStat().let { propStat ->
                                        element.childNodes.let { statItems ->
                                            for (k in 0 until statItems.length) {
                                                (statItems.item(k) as? Element)?.let {
                                                    when (it.nodeName) {
                                                        "status" -> {
                                                            propStat.status = it.textContent
                                                        }

                                                        "prop" -> {
                                                            val tags = it.childNodes
                                                            for (l in 0 until tags.length) {
                                                                (tags.item(l) as? Element)?.let { tag ->
                                                                    when (tag.nodeName) {
                                                                        "getctag" -> propStat.ctag = tag.textContent
                                                                        "displayname" -> propStat.displayName = tag.textContent
                                                                        "calendar-color" -> propStat.color = tag.textContent
                                                                        "calendar-order" -> propStat.order = tag.textContent
                                                                        "supported-calendar-component-set" -> {
                                                                            // Only the first comp element with a non-blank name
                                                                            // is recorded, so a collection that supports several
                                                                            // components keeps just the first one listed.
                                                                            tag.childNodes?.let { components ->
                                                                                for (m in 0 until components.length) {
                                                                                    val item = components.item(m) as? Element
                                                                                    if (item != null && item.nodeName == "comp") {
                                                                                        val name = item.getAttribute("name")
                                                                                        if (!name.isNullOrBlank()) {
                                                                                            propStat.component = name
                                                                                            break
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Only propstat blocks with exactly this status string are
                                        // kept; 404 blocks for unsupported properties are dropped,
                                        // and a response with none still appears in the list.
                                        if ("HTTP/1.1 200 OK" == propStat.status) {
                                            response.addPropStat(propStat)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            responseList
        }
    }
}
