package com.ralrazo.aurora.database.icloud

import android.net.Uri
import caldav.CalDavHelper
import com.ralrazo.aurora.database.caldavbase.CalendarPropData
import com.ralrazo.aurora.database.caldavbase.CalendarSkeleton
import com.ralrazo.aurora.database.caldavbase.IcsCalendarInfo
import com.ralrazo.aurora.database.caldavbase.IcsEventInfo
import com.ralrazo.aurora.database.caldavbase.Propstat2
import com.ralrazo.aurora.utils.IoUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.StringUtils
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.math.abs
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.w3c.dom.Document
import org.w3c.dom.Element
import reminder.ReminderTimeUtils

object ICloudCalDavClient {
    /**
     * Minimum gap between fetches of a subscribed calendar's resource.
     */
    private val RESOURCE_CHECK_INTERVAL = ReminderTimeUtils.toMillis(15)

    fun discoverCalendars(
        userName: String,
        credential: String,
        builder: StringBuilder?,
    ): Pair<Response?, ArrayList<CalendarSkeleton>> {
        val calendarSkeletonList = arrayListOf<CalendarSkeleton>()

        val caldavHelper = CalDavHelper.getInstance()
        var pathToCurrentUserPrincipal: String?
        var result = caldavHelper.propfindCurrentUserPrincipal(
            "https://caldav.icloud.com", credential,
            "<propfind xmlns='DAV:'><prop><current-user-principal/></prop></propfind>", "0"
        )
        pathToCurrentUserPrincipal = result.second
        builder?.append("path: $pathToCurrentUserPrincipal\n")
        // When discovery returns no principal path the last stored one for this user is reused; a
        // successful result refreshes that stored value.
        if (pathToCurrentUserPrincipal.isNullOrBlank()) {
            pathToCurrentUserPrincipal =
                SharedPrefUtils.getString(userName + "_path", "")
        } else {
            SharedPrefUtils.putString(
                userName + "_path",
                pathToCurrentUserPrincipal
            )
        }

        var response: Response?
        var urlFoCalendarHome: String?

        if (!pathToCurrentUserPrincipal.isNullOrBlank()) {
            val urlToCurrentUserPrincipal = "https://caldav.icloud.com" + pathToCurrentUserPrincipal
            result = caldavHelper.propfindCalendarHomeSet(
                urlToCurrentUserPrincipal, credential,
                "<propfind xmlns='DAV:' xmlns:caldav='urn:ietf:params:xml:ns:caldav'><prop><caldav:calendar-home-set/><displayname/></prop></propfind>",
                "0"
            )
            builder?.append("calendarHomeResult: $result\n")
            urlFoCalendarHome = result.second
            response = result.first
            if (!urlFoCalendarHome.isNullOrBlank()) {
                builder?.append("urlFoCalendarHome: $urlFoCalendarHome\n")
                val uri = Uri.parse(urlFoCalendarHome)
                // The port is kept explicitly so hrefs, which are server-relative paths, resolve
                // against the same host and port as the calendar home.
                val baseUrl = "https://" + uri.host + (if (uri.port != -1) ":" + uri.port else "")
                val request = caldavHelper.buildPropfindRequest(
                    urlFoCalendarHome, credential,
                    "<propfind xmlns='DAV:' xmlns:cal='http://calendarserver.org/ns/' xmlns:ical='http://apple.com/ns/ical/' xmlns:caldav='urn:ietf:params:xml:ns:caldav'><prop><displayname/><resourcetype/><cal:source/>'<ical:calendar-color/><ical:calendar-order/><cal:getctag/><caldav:supported-calendar-component-set/></prop></propfind>",
                    "application/x-www-form-urlencoded", "1"
                )
                response = caldavHelper.client.newCall(request).execute()
                builder?.append("CalendarHome: ${response.code} ${response.message}\n")
                // Throws if the response has no parsable body; unlike the event fetches this is
                // not wrapped in runCatching.
                val calendarRoot = caldavHelper.readAsDocument(response)!!
                val calendarProps = parseCalendarProps(calendarRoot)

                for (calendarProp in calendarProps) {
                    // filter out ones that do not have a name
                    val displayName = calendarProp.displayName
                    if (!displayName.isNullOrBlank() && displayName != "/"
                        && calendarProp.isEventComponent
                    ) {
                        // prefix the href with the scheme and authority of the home url
                        val urlToCalendar = baseUrl + calendarProp.href

                        // skip the calendar home collection itself
                        if (!StringUtils.equalsIgnoreCaseNullable(urlToCalendar, urlFoCalendarHome)) {
                            val calendarSkeleton = CalendarSkeleton(
                                displayName = displayName,
                                downloadUrl = urlToCalendar,
                                calendarColor = calendarProp.calendarColor,
                                calendarOrder = calendarProp.calendarOrder,
                                ctag = calendarProp.cTag,
                                resourceType = calendarProp.resourceType,
                                resourceHref = calendarProp.sourceRef
                            )
                            calendarSkeletonList.add(calendarSkeleton)
                        }
                    }
                }
            }
        } else {
            // With no principal path the response of the principal lookup is returned so callers
            // can inspect its status.
            response = result.first
        }
        return Pair(response, calendarSkeletonList)
    }

    fun deleteIcsEvent(credential: String, eventUrl: String): Result<Response> {
        return runCatching {
            val caldavHelper = CalDavHelper.getInstance()
            val request = Request.Builder().header("Authorization", credential)
                .url(eventUrl)
                .delete()
                .build()
            caldavHelper.client.newCall(request).execute()
        }
    }

    fun putIcsEvent(
        credential: String,
        icsEventUrl: String,
        icsContent: String
    ): Result<Response> {
        return kotlin.runCatching {
            // create/update ICS file with calendar info
            val request = Request.Builder().url(icsEventUrl)
                .put(icsContent.toRequestBody("text/calendar".toMediaType()))
                .header("Authorization", credential).build()

            val response = CalDavHelper.getInstance().client.newCall(request).execute()
            response
        }
    }

    fun putIcsEventCopy(
        credential: String,
        icsEventUrl: String,
        icsContent: String
    ): Result<Response> {
        return kotlin.runCatching {
            // create/update ICS file with calendar info
            val request = Request.Builder().url(icsEventUrl)
                .put(icsContent.toRequestBody("text/calendar".toMediaType()))
                .header("Authorization", credential).build()

            val response = CalDavHelper.getInstance().client.newCall(request).execute()
            response
        }
    }

    fun fetchIcsCalendarInfo(
        credential: String,
        skeleton: CalendarSkeleton,
        eventLastModifyList: HashMap<String, Pair<String, String>>? = null
    ): IcsCalendarInfo {
        val caldavHelper = CalDavHelper.getInstance()
        return if (skeleton.isSubscribed) {
            // Subscribed calendars are read as one ICS resource rather than by PROPFIND, so the
            // resource href must be present here.
            val resourceUrl = skeleton.resourceHref!!
            val icsCalendarInfo = IcsCalendarInfo(skeleton)

            val lastCheck = skeleton.resourceLastCheck
            // Subscribed calendars are refetched at most once per interval; abs() also treats a
            // last-check time in the future as recent, so a shifted clock can skip refreshes while
            // it stays within the interval.
            if (lastCheck != null && abs(System.currentTimeMillis() - lastCheck) <= RESOURCE_CHECK_INTERVAL) {
                return icsCalendarInfo
            }

            val event = fetchIcsEvent(resourceUrl, credential, null)
                .getOrNull()

            if (event != null) {
                icsCalendarInfo.icsEventInfoList.add(event)
            }
            icsCalendarInfo
        } else {
            val calendarUrl = skeleton.downloadUrl
            val uri = Uri.parse(calendarUrl)
            val baseUrl = "https://" + uri.host + (if (uri.port != -1) ":" + uri.port else "")
            val request = caldavHelper.buildPropfindRequest(
                calendarUrl, credential,
                "<propfind xmlns='DAV:' xmlns:caldav='urn:ietf:params:xml:ns:caldav'><prop><calendar-data/><caldav:getctag/></prop></propfind>",
                caldavHelper.xmlContentType,
                "1"
            )
            val icsCalendarInfo = IcsCalendarInfo(skeleton)
            // A null document yields an info with no events rather than an error.
            val calendarRoot = caldavHelper.readAsDocument(caldavHelper.client.newCall(request).execute())
            if (calendarRoot != null) {
                val calendarProps = parseCalendarProps(calendarRoot)
                for (calendarProp in calendarProps) {
                    val eventUrl = baseUrl + calendarProp.href
                    // Only .ics members are fetched; the collection entry itself and other
                    // resources are skipped.
                    if (eventUrl.endsWith(".ics")) {
                        // The per-event cache is keyed by the full event URL, so keys must be
                        // built with the same base-url-plus-href form.
                        val event = fetchIcsEvent(eventUrl, credential, eventLastModifyList?.get(eventUrl))
                            .getOrNull()
                        if (event != null) {
                            icsCalendarInfo.icsEventInfoList.add(event)
                        }
                    }
                }
            }
            icsCalendarInfo
        }
    }

    fun fetchIcsEvent(
        eventIcsUrl: String,
        credential: String,
        eventLastModify: Pair<String, String>?
    ): Result<IcsEventInfo?> {
        var iStream : InputStream? = null
        return kotlin.runCatching {
            val responseIcs = if (eventLastModify != null) {
                val eventCTag = eventLastModify.first
                val eventETag = eventLastModify.second
                val request = Request.Builder()
                    .url(eventIcsUrl)
                    .header("Authorization", credential)
                    .header("If-None-Match", eventETag)
                    .build()
                val response = CalDavHelper.getInstance().client.newCall(request).execute()
                // 304 means the stored ETag still matches; the returned info carries the cached
                // tags, an empty line list and the unchanged flag, so callers keep their copy.
                if (response.code == 304) {
                    return@runCatching IcsEventInfo(eventCTag, arrayListOf(), eventETag, true)
                } else {
                    response
                }
            } else {
                val request = Request.Builder().url(eventIcsUrl)
                    .header("Authorization", credential).build()
                CalDavHelper.getInstance().client.newCall(request).execute()
            }
            if (responseIcs.isSuccessful) {
                val result = mutableListOf<String>()
                iStream = responseIcs.body?.byteStream()
                val reader = InputStreamReader(iStream)
                val lines = arrayListOf<String>()
                reader.forEachLine { line -> lines.add(line) }
                reader.close()

                var currentLine: String? = null
                var isVEvent = false
                var isValarm = false
                // A trailing empty line forces the last buffered line to be flushed into result,
                // since a line is only emitted when the next non-continuation line arrives.
                lines.add("")
                var ctag: String? = null
                for (line in lines) {
                    if (currentLine == null) {
                        // skip leading blank lines
                        if (line.isNotBlank() && line.isNotEmpty()) {
                            currentLine = line
                        }
                    } else {
                        // handle events with line breaks
                        val firstChar = line.getOrNull(0)?.toString()
                        // A line starting with whitespace continues the previous one; the first
                        // character is dropped and the rest appended, e.g. "DESCRIPTION:ab" + "
                        // cd" becomes "DESCRIPTION:abcd". A line of exactly one blank character is
                        // not treated as a continuation.
                        if (line.length > 1 && firstChar.isNullOrBlank()) {
                            val newValue =  line.subSequence(1, line.length)
                            currentLine += newValue
                        } else {
                            if (currentLine.contains("BEGIN:VEVENT")) {
                                isVEvent = true
                            } else if (currentLine.contains("END:VEVENT")) {
                                isVEvent = false
                            }
                            if (currentLine.contains("BEGIN:VALARM")) {
                                isValarm = true
                            } else if (currentLine.contains("END:VALARM")) {
                                isValarm = false
                            }
                            // UID is taken only inside VEVENT and outside VALARM, so an alarm's
                            // UID cannot overwrite the event's. With several VEVENTs the last UID
                            // wins.
                            if (isVEvent && !isValarm) {
                                if (currentLine.startsWith("UID:")) {
                                    ctag = currentLine.substring(4, currentLine.length)
                                }
                            }
                            result.add(currentLine)
                            currentLine = line
                        }
                    }
                }
                // A response with no event UID yields null rather than an event without an
                // identifier.
                if (ctag != null) {
                    IcsEventInfo(ctag, ArrayList(result),
                        responseIcs.headers["Etag"])
                } else {
                    null
                }
            } else {
                null
            }
        }.also {
            // Runs on success and failure alike; iStream is only set once a successful body is
            // being read, so it is closed exactly when it was opened.
            IoUtils.close(iStream)
        }
    }

    fun parseCalendarProps(document: Document): MutableList<CalendarPropData> {
        val calendarProps = mutableListOf<CalendarPropData>()
        // getElementsByTagName returns an empty list rather than null, so the prefixed-name
        // fallback is not reached in practice.
        var responseList = document.getElementsByTagName("response")
        if (responseList == null) {
            responseList = document.getElementsByTagName("D:response")
        }

        val responses = responseList.length
        for (response in 0 until responses) {
            val calendarProp = CalendarPropData()
            // Every response gets an entry, even one with no successful propstat, so callers must
            // tolerate a missing propstat.
            calendarProps.add(calendarProp)
            val node = responseList.item(response)
            val childNodes = node.childNodes
            val count = childNodes.length
            for (child in 0 until count) {
                val childNode = childNodes.item(child)
                if (childNode is Element) {
                    // Names are compared with nodeName, which includes any namespace prefix, so
                    // only unprefixed element names match.
                    if ("href" == childNode.nodeName) {
                        calendarProp.href = childNode.textContent
                    } else if ("propstat" == childNode.nodeName) {
                        val propstat = Propstat2()
                        val childs2 = childNode.childNodes
                        val count2 = childs2.length
                        for (child2 in 0 until count2) {
                            val childNode2 = childs2.item(child2)
                            if (childNode2 is Element) {
                                if ("status" == childNode2.nodeName) {
                                    propstat.status = childNode2.textContent
                                } else if ("prop" == childNode2.nodeName) {
                                    val childs3 = childNode2.childNodes
                                    val count3 = childs3.length
                                    for (child3 in 0 until count3) {
                                        val childNode3 = childs3.item(child3)
                                        if (childNode3 is Element) {
                                            if ("displayname" == childNode3.nodeName) {
                                                propstat.displayname = childNode3.textContent
                                            } else if ("getctag" == childNode3.nodeName) {
                                                propstat.getctag = childNode3.textContent
                                            } else if ("calendar-color" == childNode3.nodeName) {
                                                propstat.calendarColor = childNode3.textContent
                                            } else if ("resourcetype" == childNode3.nodeName) {
                                                val nodeList = childNode3.childNodes
                                                if (nodeList != null) {
                                                    for (k in 0 until nodeList.length) {
                                                        val node1 = nodeList.item(k)
                                                        if (node1 is Element) {
                                                            if (node1.nodeName.isNotBlank()) {
                                                                // Each child element of resourcetype is appended
                                                                // with a trailing comma, e.g.
                                                                // "collection,calendar,".
                                                                propstat.resourceType += node1.nodeName + ","
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if ("source" == childNode3.nodeName) {
                                                val nodeList = childNode3.childNodes
                                                if (nodeList != null) {
                                                    for (k in 0 until nodeList.length) {
                                                        val node1 = nodeList.item(k)
                                                        if (node1 is Element) {
                                                            if ("href" == node1.nodeName) {
                                                                propstat.sourceRef = node1.textContent
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if ("calendar-order" == childNode3.nodeName) {
                                                propstat.calendarOrder = childNode3.textContent
                                            } else if ("supported-calendar-component-set" == childNode3.nodeName) {
                                                val nodeList = childNode3.childNodes
                                                if (nodeList != null) {
                                                    for (k in 0 until nodeList.length) {
                                                        val node1 = nodeList.item(k)
                                                        if (node1 is Element) {
                                                            if ("comp" == node1.nodeName) {
                                                                val component =
                                                                    node1.getAttribute("name")
                                                                if (!component.isNullOrBlank()) {
                                                                    propstat.component = component
                                                                    // Only the first named component is kept.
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
                        // Only a fully successful propstat is kept; a later 200 propstat in the
                        // same response replaces an earlier one.
                        if ("HTTP/1.1 200 OK" == propstat.status) {
                            calendarProp.propstat = propstat
                        }
                    }
                }
            }
        }
        return calendarProps
    }
}
