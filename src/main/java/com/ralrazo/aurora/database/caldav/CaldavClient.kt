package com.ralrazo.aurora.database.caldav

import android.net.Uri
import caldav.CalDavHelper
import com.ralrazo.aurora.database.caldav.discovery.DiscoveryLog
import com.ralrazo.aurora.database.caldav.model.CaldavAccount
import com.ralrazo.aurora.database.caldavbase.CalendarSkeleton
import com.ralrazo.aurora.database.caldavbase.IcsCalendarInfo
import com.ralrazo.aurora.database.caldavbase.IcsEventInfo
import com.ralrazo.aurora.database.caldavbase.xml.CalDAVPropstat
import com.ralrazo.aurora.database.caldavbase.xml.CalDAVResponse
import com.ralrazo.aurora.utils.IoUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.StringUtils
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URI
import kotlin.math.abs
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import reminder.ReminderTimeUtils

object CaldavClient {

    const val principalQuery = """<D:propfind
        xmlns:D="DAV:">
        <D:prop>
        <D:current-user-principal/>
        </D:prop>
    </D:propfind>"""

    const val homeSetQuery = """<D:propfind xmlns:D="DAV:" 
                xmlns:caldav="urn:ietf:params:xml:ns:caldav">
        <D:prop>
            <caldav:calendar-home-set/>
            <D:displayname/>
        </D:prop>
    </D:propfind>"""

    const val calendarListQuery = """<D:propfind
        xmlns:D="DAV:"
        xmlns:cal="http://calendarserver.org/ns/"
        xmlns:ical="http://apple.com/ns/ical/"
        xmlns:caldav="urn:ietf:params:xml:ns:caldav">
        <D:prop>
            <D:displayname/>
            <D:resourcetype/>
            <cal:getctag/>
            <cal:source/>
            <ical:calendar-color/>
            <ical:calendar-order/>
            <caldav:calendar-color/>
            <caldav:calendar-timezone/>
            <caldav:supported-calendar-component-set/>
            <caldav:sync-token/>
            <caldav:schedule-calendar-transp/>
            <D:current-user-privilege-set/>
        </D:prop>
    </D:propfind>"""

    const val eventPropQuery = """<D:propfind xmlns:D="DAV:" 
    xmlns:cal="http://calendarserver.org/ns/"
    xmlns:caldav="urn:ietf:params:xml:ns:caldav">
    <D:prop>
        <caldav:calendar-data/>
        <cal:getctag/>
        <D:displayname/>
        <D:resourcetype/>
    </D:prop>
</D:propfind>"""

    const val calendarQueryTemplate = """<C:calendar-query xmlns:D="DAV:" 
    xmlns:C="urn:ietf:params:xml:ns:caldav">
    <D:prop>
        <D:getetag/>
        <C:calendar-data/>
    </D:prop>
    <C:filter>
        <C:comp-filter name="VCALENDAR"/>
    </C:filter>
</C:calendar-query>"""

    const val allPropQuery = """<D:propfind xmlns:D="DAV:">
  <D:allprop/>
</D:propfind>"""

    const val multigetTemplate = """<C:calendar-multiget xmlns:D="DAV:" 
  xmlns:C="urn:ietf:params:xml:ns:caldav">
  <D:prop>
    <D:getetag />
    <C:calendar-data />
  </D:prop>
  <!-- HREF_PLACEHOLDER -->
</C:calendar-multiget>"""

    @JvmField
    val refreshIntervalMillis: Long = ReminderTimeUtils.minutesToMillis(15)

    fun discoverCalendars(caldavAccount: CaldavAccount, logCollector: StringBuilder?): Pair<Response?, List<CalendarSkeleton>?> {
        var userInputUrl = caldavAccount.newServerUrl
        logCollector?.append("Server: ${stripScheme(userInputUrl)}\n")

        userInputUrl = normalizeServerUrl(userInputUrl)
        caldavAccount.newServerUrl = userInputUrl

        val account = caldavAccount
        val skeletonList = mutableListOf<CalendarSkeleton>()
        val helper = CalDavHelper.getInstance()

        var principalPath: String?

        // Step 1: Discover principal URL
        val principalResult = findPrincipal(account, logCollector)

        // findPrincipal may replace newServerUrl with the origin of the candidate that answered,
        // so relative paths below resolve against that origin.
        userInputUrl = caldavAccount.newServerUrl // 更新可能被 findPrincipal 修改

        principalPath = principalResult?.second

        logCollector?.append("Principal: ${stripScheme(principalPath)}\n")

        // A found principal is cached per account. When discovery finds none, the last cached path
        // is used instead, and a missing cache falls back to "".
        if (!principalPath.isNullOrBlank()) {
            SharedPrefUtils.putString("${account.accountId}_path", principalPath)
        } else {
            principalPath = SharedPrefUtils.getString("${account.accountId}_path", "")

            logCollector?.append("Principal2: ${stripScheme(principalPath)}\n")
        }

        val calendarHomeUrl: String

        if (!principalPath.isNullOrBlank()) {
            // Step 2: Discover calendar-home-set
            principalPath = resolveUrl(userInputUrl, principalPath)
            val (homeSetResponse, calendarHomeSetPath) = helper.propfindCalendarHomeSet(
                principalPath, account.toBaseCredentials(),
                homeSetQuery, "0"
            )

            var homeSetPath = calendarHomeSetPath

            logCollector?.append("CalendarHome: ${stripScheme(homeSetPath)}\n")

            // Without a home set, the home-set response is returned with an empty list so the
            // caller can inspect the failure.
            if (homeSetPath.isNullOrBlank()) {
                return Pair(homeSetResponse, skeletonList)
            }

            // Step 3: Discover calendars
            if (!homeSetPath.contains("://")) {
                homeSetPath = resolveUrl(userInputUrl, homeSetPath)
            }
            calendarHomeUrl = homeSetPath

        } else {
            return Pair(principalResult?.first, skeletonList)
        }

        // Step 3: Discover calendars
        toOriginUrl(normalizeServerUrl(calendarHomeUrl))

        val (_, responses) = helper.propfindCalendars(
            calendarHomeUrl, account.toBaseCredentials(),
            calendarListQuery, "1"
        )

        val list = responses ?: arrayListOf()

        logCollector?.append("CalendarData: ${list.size}\n")

        list.forEach { dav ->
            dav?.propstats?.forEach { propstat ->
                if (propstat.isHttpOk) {
                    val prop = propstat.prop
                    val displayName = prop?.displayName
                    if (!displayName.isNullOrBlank() && displayName != "/" && propstat.isEventComponent) {
                        val url = resolveUrl(calendarHomeUrl, dav.href)
                        val isSameUrl = StringUtils.equalsIgnoreCaseNullable(url, calendarHomeUrl)
                        // The entry for the home collection itself is skipped. Note that this
                        // return only leaves the inner propstat loop.
                        if (isSameUrl) return@forEach
                        // iCloud is detected from the calendar URL and passed on so the color can
                        // be read in that server's format.
                        val isIcloud = url.contains("caldav.icloud.com")
                        skeletonList.add(CalendarSkeleton(
                            displayName = displayName,
                            downloadUrl = url,
                            calendarColor = propstat.getCalendarColor(isIcloud),
                            calendarOrder = propstat.calendarOrder,
                            ctag = propstat.cTag,
                            resourceType = propstat.resourceType,
                            resourceHref = propstat.sourceRef,
                            isEditable = if (isDingtalkServer(userInputUrl)) false else propstat.isEditable
                        ))
                    }
                }
            }
        }

        return Pair(null, skeletonList)
    }

    fun fetchCalendar(
        credential: String,
        skeleton: CalendarSkeleton,
        // 按 URL 提供的缓存（事件 ID, ETag）
        mailboxCacheByUrl: HashMap<String, Pair<String, String>>? = null,
    ): IcsCalendarInfo {
        CalDavHelper.getInstance()
        DiscoveryLog.logMessage("calendar_fetch_start name=${DiscoveryLog.sanitizeLabel(skeleton.displayName)} target=${DiscoveryLog.describeUrlString(skeleton.downloadUrl)} subscribed=${skeleton.isSubscribed}")
        if (skeleton.isSubscribed) {
            val resourceUrl = skeleton.resourceHref!!
            val calendarInfo = IcsCalendarInfo(skeleton)
            // A null resourceLastCheck makes the let result null, and "!= false" turns that into
            // true. So a subscription that was never checked always refreshes, and otherwise it
            // refreshes only once more than 15 minutes have passed. abs() also forces a refresh if
            // the stored time is in the future by more than the interval.
            val needsRefresh = skeleton.resourceLastCheck?.let { lastCheck ->
                abs(System.currentTimeMillis() - lastCheck) > refreshIntervalMillis
            } != false

            if (needsRefresh) {
                // fetchEventIcs 返回单个 IcsEventInfo? (可能为空)
                val eventInfo = fetchEventIcs(resourceUrl, credential, null).getOrThrow()

                // 如果获取到了内容，则添加到日程列表
                if (eventInfo != null) {
                    calendarInfo.icsEventInfoList.add(eventInfo)
                }

                calendarInfo.resourceLastCheck = System.currentTimeMillis()
            } else {
                calendarInfo.eventsRefreshSkipped = true
            }
            val eventsCount = calendarInfo.icsEventInfoList.size
            val veventCount = calendarInfo.icsEventInfoList.sumOf { countVevents(it) }
            DiscoveryLog.logMessage("calendar_fetch_result name=${DiscoveryLog.sanitizeLabel(skeleton.displayName)} method=subscription_get event_resource_count=$eventsCount vevent_count=$veventCount")
            return calendarInfo
        }

        val rawUrl = skeleton.downloadUrl
        val baseUrl = toOriginUrl(rawUrl)
        val calendarInfo = IcsCalendarInfo(skeleton)
        var method = "calendar_multiget"
        // Strategies are tried in order until one yields events: allprop listing plus multiget,
        // then calendar-query REPORT, then PROPFIND with inline calendar-data or per-event GET.
        // "method" records which one produced the result for the log line.
        var eventList = queryCalendarEvents(rawUrl, credential)

        if (eventList.isEmpty()) {
            method = "calendar_query"
            eventList = queryEvents(rawUrl, credential)
        }
        if (eventList.isEmpty()) {
            method = if (rawUrl.contains("caldav.icloud.com") || rawUrl.contains("calendar.dingtalk.com")) {
                "propfind_get"
            } else {
                "propfind_inline"
            }
            // For the iCloud and DingTalk hosts, PROPFIND goes straight to per-event GET. For
            // other hosts the inline attempt comes first, and the GET variant is retried below
            // only if the inline attempt returned nothing.
            eventList = propfindEvents(rawUrl, credential, rawUrl.contains("caldav.icloud.com") || rawUrl.contains("calendar.dingtalk.com"), mailboxCacheByUrl)
        }
        if (eventList.isEmpty() && !(rawUrl.contains("caldav.icloud.com") || rawUrl.contains("calendar.dingtalk.com"))) {
            method = "propfind_get"
            eventList = propfindEvents(rawUrl, credential, true, mailboxCacheByUrl)
        }

        val eventsCount = eventList.size
        val veventCount = eventList.sumOf { countVevents(it) }
        DiscoveryLog.logMessage("calendar_fetch_result name=${DiscoveryLog.sanitizeLabel(skeleton.displayName)} method=$method event_resource_count=$eventsCount vevent_count=$veventCount")

        calendarInfo.icsEventInfoList.addAll(eventList)

        return calendarInfo
    }

    fun fetchEventIcs(
        eventIcsUrl: String, credential: String,
        cache: Pair<String, String>? // 事件 ID, ETag
    ): Result<IcsEventInfo?> {
        var eventStream: InputStream? = null
        val result = kotlin.runCatching {
            var eventResponse: Response? = null

            // With a cached (eventId, ETag) pair, a conditional GET is sent first. A 304 reply
            // returns an info object with an empty line list that carries the cached id and ETag.
            // Any other reply reuses the same response as a normal download.
            if (cache != null) {
                val (cachedEventId, etag) = cache
                val request = Request.Builder().url(eventIcsUrl)
                    .header("Authorization", credential)
                    .header("If-None-Match", etag) // Use ETag for conditional GET
                    .build()
                eventResponse = CalDavHelper.getInstance().client.newCall(request).execute()
                val isResourceNotChanged = eventResponse.code == 304
                if (isResourceNotChanged) {
                    // 304: 返回一个带缓存信息的空列表对象
                    return@runCatching IcsEventInfo(
                        cachedEventId, ArrayList(),
                        etag, true, eventIcsUrl
                    )
                }
            }

            if (eventResponse == null) {
                val request = Request.Builder().url(eventIcsUrl)
                    .header("Authorization", credential)
                    .build()
                eventResponse = CalDavHelper.getInstance().client.newCall(request).execute()
            }

            // Non-2xx responses, apart from the 304 handled above, surface as an IOException
            // inside the Result.
            if (!eventResponse.isSuccessful) {
                throw IOException("event download failed: HTTP ${eventResponse.code}")
            }

            var eventId: String? = null
            val eventStringList =
                arrayListOf<String>()

            eventStream = eventResponse.body?.byteStream()

            val reader = InputStreamReader(eventStream)
            var lastString: String? = null
            var isVevent = false
            var isInnerEvent = false

            val rawLines = ArrayList<String>()

            reader.forEachLine { rawLines.add(it) }
            reader.close()
            // 强制加一个空行确保最后一行能被处理
            rawLines.add("")

            // Unfolds iCalendar lines while keeping one line of lookahead: a line is only
            // committed once the next line proves it is not continued. Example: "SUMMARY:Team"
            // followed by " sync" becomes "SUMMARY:Teamsync", because the single leading space is
            // dropped and nothing else is inserted.
            for (line in rawLines) {
                if (lastString == null) {
                    // 初始状态：如果是空行或者没有内容，跳过
                    if (line.isBlank() || line.isEmpty()) continue
                    lastString = line
                    continue
                }

                // 现在 lastString 一定不为 null
                val currentStr = lastString

                // 处理折行逻辑
                if (line.length > 1 && line.first().toString().isBlank()) {
                    lastString = currentStr + line.subSequence(1, line.length) // 折行续接
                    continue
                }

                // 设置状态标志位
                if (currentStr.contains("BEGIN:VEVENT")) isVevent = true
                else if (currentStr.contains("END:VEVENT")) isVevent = false

                if (currentStr.contains("BEGIN:VALARM")) isInnerEvent = true
                else if (currentStr.contains("END:VALARM")) isInnerEvent = false

                // 提取 ID
                if (isVevent && !isInnerEvent && currentStr.startsWith("UID:")) {
                    eventId = currentStr.substring(4)
                }

                // 添加当前行
                eventStringList.add(currentStr)

                // 移动到下一行
                lastString = line
            }

            var info: IcsEventInfo? = null
            // A resource with no top-level VEVENT UID yields a success holding null, not a
            // failure. Callers therefore skip it.
            if (eventId != null) {
                info = IcsEventInfo(
                    eventId,
                    stringList = eventStringList,
                    eTag = eventResponse.headers["Etag"],
                    eventUrl = eventIcsUrl
                )
            }

            // 返回单个对象
            return@runCatching info
        }
        // The stream is closed after runCatching, whether or not it succeeded, because it is
        // assigned inside the block.
        IoUtils.closeQuietly(eventStream)
        return result
    }

    fun putIcsEventRequest(
        credential: String,
        icsEventUrl: String,
        icsContent: String
    ): Result<Response> = kotlin.runCatching {
        // Sends the body as text/calendar. The Result only fails on transport errors; HTTP error
        // statuses still come back as a success holding the Response, which the caller must check
        // and close.
        val eventRequestBody = icsContent.toRequestBody("text/calendar".toMediaType())
        val request = Request.Builder().url(icsEventUrl)
            .put(eventRequestBody)
            .header("Authorization", credential)
            .build()
        CalDavHelper.getInstance().client.newCall(request).execute()
    }

    fun putIcsEvent(
        credential: String,
        icsEventUrl: String,
        icsContent: String
    ): Result<Response> = kotlin.runCatching {
        val eventRequestBody = icsContent.toRequestBody("text/calendar".toMediaType())
        val request = Request.Builder().url(icsEventUrl)
            .put(eventRequestBody)
            .header("Authorization", credential)
            .build()
        CalDavHelper.getInstance().client.newCall(request).execute()
    }

    fun deleteEvent(
        credential: String,
        eventUrl: String
    ): Result<Response> = kotlin.runCatching {
        // As with PUT, a non-2xx status is not turned into a failure here.
        val request = Request.Builder().header("Authorization", credential)
            .url(eventUrl)
            .delete()
            .build()
        CalDavHelper.getInstance().client.newCall(request).execute()
    }

    private fun propfindEvents(
        url: String,
        userPwdBasic: String,
        useFetchIcs: Boolean,
        // 允许为 null：未提供时不使用缓存
        mailboxCacheByUrl: HashMap<String, Pair<String, String>>?
    ): List<IcsEventInfo> {
        val eventList = ArrayList<IcsEventInfo>()

        val response = CalDavHelper.getInstance().propfindCalendarList(
            url, userPwdBasic, eventPropQuery, "1"
        )
        val responses = response.second
        if (responses != null) {
            responses.filterNotNull().forEach { dav ->
                val isInvalidResponse = dav.href.isNullOrBlank()
                if (isInvalidResponse) return@forEach
                if (useFetchIcs) {
                    val url: String = resolveUrl(url, dav.href)
                    val eventIcs: IcsEventInfo = fetchEventIcs(
                        eventIcsUrl = url,
                        credential = userPwdBasic,
                        cache = mailboxCacheByUrl?.get(url)
                    ).getOrNull() ?: return@forEach
                    eventList.add(eventIcs)
                } else {
                    val eventIcs = parseEventResponse(dav, url) ?: return@forEach
                    eventList.add(eventIcs)
                }
            }
        }
        return eventList
    }

    private fun queryEvents(url: String, userPwd: String): List<IcsEventInfo> {
        val eventList = ArrayList<IcsEventInfo>()

        val response = CalDavHelper.getInstance().reportCalendars(
            url, userPwd, calendarQueryTemplate, "1"
        )
        val responses = response.second
        if (responses != null) {
            responses.filterNotNull().forEach { dav ->
                val isInvalidResponse = dav.href.isNullOrBlank()
                if (isInvalidResponse) return@forEach
                val eventIcs = parseEventResponse(dav, url)
                eventIcs ?: return@forEach
                eventList.add(eventIcs)
            }
        }
        return eventList
    }

    private fun queryCalendarEvents(url: String, userPwd: String): List<IcsEventInfo> {
        val eventList = ArrayList<IcsEventInfo>()
        val response = CalDavHelper.getInstance().propfindCalendarList(
            url, userPwd, allPropQuery, "1"
        )
        val responses = response.second

        // 如果 responses 为空，直接返回空的 ArrayList
        if (responses.isNullOrEmpty()) return eventList

        // 筛选 hrefs 用于 Multiget
        val validHrefs = ArrayList<String>()
        responses.filterNotNull().forEach { dav ->
            val href = dav.href
            // Only bare hrefs are kept: no slash, and not equal to the collection URL. Hrefs that
            // contain a path are dropped, so a server that returns full paths makes this step find
            // nothing and the next strategy runs.
            if (!href.isNullOrBlank() && href != url && '/' !in href) {
                validHrefs.add(href)
            }
        }
        if (validHrefs.isNullOrEmpty()) return eventList

        val hrefTags = validHrefs.joinToString("") { href -> "<D:href>$href</D:href>" }
        // Each href is inserted verbatim into the XML with no escaping. The Depth value for the
        // multiget is "0".
        val multigetXml = multigetTemplate.replace("<!-- HREF_PLACEHOLDER -->", hrefTags)
        val calendarResponse = CalDavHelper.getInstance()
            .reportCalendars(url, userPwd, multigetXml, "0")

        val calendarResponses = calendarResponse.second
        if (calendarResponses != null) {
            calendarResponses.filterNotNull().forEach { dav ->
                val eventIcs = parseEventResponse(dav, url)
                eventIcs ?: return@forEach
                eventList.add(eventIcs)
            }
        }
        return eventList
    }

    private fun findPrincipal(account: CaldavAccount, logCollector: StringBuilder?): Pair<Response?, String?>? {
        val userIdPwdBasic = account.toBaseCredentials()
        val originUrl = account.newServerUrl
        var result: Pair<Response, String?>? = null
        var exception: Exception? = null
        val candidates = buildCandidateUrls(originUrl, account.userName)
        // Candidates are probed in order. The first one that reports a principal wins, and its
        // origin replaces account.newServerUrl, which discoverCalendars then reads back.
        for ((i, candidate) in candidates.withIndex()) {
            try {
                val (response, principalPath) = CalDavHelper.getInstance()
                    .propfindCurrentUserPrincipal(candidate, userIdPwdBasic, principalQuery, "0")
                // 前两个候选记录响应日志
                if (i == 0 || i == 1) {
                    logCollector?.append(
                        "Principal Response: ${response.code} ${response.message}\n"
                    )
                }
                // 检测到 401（如 mailbox），立即返回并停止试探
                if (response.code == 401 && isMailboxProvider(candidate)) {
                    return Pair(response, null)
                }
                if (!principalPath.isNullOrBlank()) {
                    val baseOrigin = toOriginUrl(candidate)
                    account.newServerUrl = baseOrigin
                    return Pair(response, principalPath)
                } else {
                    result = Pair(response, null)
                }
            } catch (trowable: Exception) {
                exception = trowable
            }
        }
        // An exception is rethrown only when no candidate produced any response. If at least one
        // answered without a principal, that last response is returned instead.
        if (result == null && exception != null) {
            throw exception
        } else {
            return result
        }
    }

    fun buildCandidateUrls(serverUrl: String, userId: String): List<String> {
        val base = toOriginUrl(serverUrl)
        val host = base.substringAfter("://")
        val first3Candidates: List<String> = listOf(serverUrl, "$base/.well-known/caldav", "$base/dav/$userId/calendars", "$base/dav/principals/users/$userId", "$base/caldav/$userId")
        val candidates = arrayListOf<String>()
        // For mailbox.org, the dav host is tried before every other candidate.
        if (host.equals("mailbox.org", ignoreCase = true)) {
            candidates += "https://dav.mailbox.org/"
        }
        candidates += first3Candidates
        val hasPrefix = host.startsWith("dav.", true) || host.startsWith("caldav.", true)
        if (!hasPrefix) {
            candidates += "https://caldav.$host/"
            candidates += "https://dav.$host/"
        }
        val candidatesSet = candidates.distinct()
        return candidatesSet
    }

    private fun isMailboxProvider(url: String): Boolean {
        val provider = kotlin.runCatching { Uri.parse(normalizeServerUrl(url)).host ?: "" }.getOrDefault("")
        return provider.equals("mailbox.org", true) || provider.equals("dav.mailbox.org", true) || provider.equals("dav.qq.com", true)
    }

    fun toOriginUrl(url: String): String {
        val host = normalizeServerUrl(url).let {
            Uri.parse(it)
        }
        val scheme = host.scheme ?: "https"
        if (host.port != -1) {
            return "$scheme://${host.host}:${host.port}"
        } else {
            return "$scheme://${host.host}"
        }
    }

    // ==============================================================
    //                   Util
    // ==============================================================

    fun normalizeServerUrl(serverUrl: String): String {
        val trimmedUrl = serverUrl.trim()
        val hasScheme = trimmedUrl.contains("://")
        val isSchemeOnly = trimmedUrl.startsWith("//")
        val url = when {
            hasScheme -> trimmedUrl
            isSchemeOnly -> "https:$trimmedUrl"
            else -> "https://$trimmedUrl"
        }
        return url
    }

    fun isDingtalkServer(serverUrl: String): Boolean {
        return serverUrl.contains("calendar.dingtalk.com")
    }

    private fun stripScheme(url: String?): String? = url?.substringAfter("://", url)

    /**
     * A blank target resolves to the normalized base itself.
     */
    fun resolveUrl(baseUrl: String, target: String?): String {
        val trimmedTarget = target?.trim().orEmpty()
        if (trimmedTarget.isBlank()) return normalizeServerUrl(baseUrl)

        val result = runCatching {
            // Absolute URL
            if (trimmedTarget.contains("://")) return@runCatching trimmedTarget

            // Relative URL
            // Ensure base URL ends with / unless the target is an absolute path
            val normalizedBase = normalizeServerUrl(
                if (baseUrl.endsWith("/") || trimmedTarget.startsWith("/")) baseUrl else "$baseUrl/"
            )
            URI(normalizedBase).resolve(trimmedTarget).toString()
        }

        // If URI parsing fails, for example because of spaces or illegal characters, the result
        // falls back to joining the origin and the target path textually, which drops the base
        // path.
        if (result.isSuccess) return result.getOrNull()!!

        // Fallback for absolute target
        if (trimmedTarget.contains("://")) return trimmedTarget

        // Fallback for relative target
        val origin = toOriginUrl(baseUrl)
        val targetPath = if (trimmedTarget.startsWith("/")) trimmedTarget else "/$trimmedTarget"
        return origin + targetPath
    }

    private fun countVevents(info: IcsEventInfo): Int {
        val lines = info.stringList
        if (lines.isEmpty()) return 0
        // The count is of exact "BEGIN:VEVENT" lines only, ignoring case. A 304 placeholder counts
        // 0.
        return lines.count { it.equals("BEGIN:VEVENT", ignoreCase = true) }
    }

    private fun parseEventResponse(dav: CalDAVResponse, baseUrl: String?): IcsEventInfo? {
        try {
            // A response without propstats yields null. Only the first OK propstat whose
            // calendar-data has a top-level UID produces a result.
            for (propstat: CalDAVPropstat in dav.propstats ?: return null) {
                if (!propstat.isHttpOk) continue
                val data = propstat.prop?.calendarData ?: continue
                if (data.isBlank()) continue

                var eventId: String? = null
                val eventStringList = ArrayList<String>()
                var lastString: String? = null
                var isVevent = false
                var isInnerEvent = false
                val rawLines = ArrayList<String>()

                data.lines().forEach { rawLines.add(it) }
                rawLines.add("")

                for (line in rawLines) {
                    if (lastString == null) {
                        if (line.isBlank() || line.isEmpty()) continue
                        lastString = line
                        continue
                    }

                    val currentStr = lastString

                    // The same unfolding and UID rules as fetchEventIcs apply, here to
                    // calendar-data embedded in the XML.
                    if (line.length > 1 && line.first().toString().isBlank()) {
                        lastString = currentStr + line.subSequence(1, line.length)
                        continue
                    }

                    if (currentStr.contains("BEGIN:VEVENT")) isVevent = true
                    else if (currentStr.contains("END:VEVENT")) isVevent = false

                    if (currentStr.contains("BEGIN:VALARM")) isInnerEvent = true
                    else if (currentStr.contains("END:VALARM")) isInnerEvent = false

                    if (isVevent && !isInnerEvent && currentStr.startsWith("UID:")) {
                        eventId = currentStr.substring(4)
                    }

                    eventStringList.add(currentStr)
                    lastString = line
                }

                if (eventId != null) {
                    val cached = propstat.prop?.getEtag
                    // With no base URL, eventUrl is "", not null.
                    val resolvedEventUrl = if (baseUrl != null) {
                        resolveUrl(baseUrl, dav.href)
                    } else {
                        ""
                    }
                    return IcsEventInfo(
                        uid = eventId,
                        stringList = eventStringList,
                        eTag = cached,
                        eventUrl = resolvedEventUrl
                    )
                }
            }
        } catch (ignored: Exception) {
        }
        return null
    }
}
