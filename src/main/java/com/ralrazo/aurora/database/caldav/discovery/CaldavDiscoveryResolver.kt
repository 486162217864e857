package com.ralrazo.aurora.database.caldav.discovery

import okhttp3.HttpUrl

internal class CaldavDiscoveryResolver(
    private val transport: CaldavDiscoveryTransport,
    private val parser: CaldavDiscoveryParser,
    private val candidateFactory: CaldavUrlCandidates,
    private val providerRegistry: ExactHostMappings
) {

    /**
     * Выполняет discovery CalDAV endpoint и всегда завершает его outcome,
     * включая ошибки transport layer.
     */
    fun discover(
        endpoint: CaldavNormalizedEndpoint,
        authorization: String
    ): CaldavDiscoveryOutcome {
        val trace = mutableListOf<CaldavDiscoveryTrace>()
        // Only the first URL from getCandidateUrls is tagged EXPLICIT_ENDPOINT; every later one is
        // tagged WELL_KNOWN.
        val explicitOrWellKnown = candidateFactory.getCandidateUrls(endpoint)
            .mapIndexed { index, url ->
                DiscoveryCandidate(
                    stage = if (index == 0) {
                        CaldavDiscoveryStage.EXPLICIT_ENDPOINT
                    } else {
                        CaldavDiscoveryStage.WELL_KNOWN
                    },
                    url = url
                )
            }
        val providerCandidates = providerRegistry.getMappedUrls(endpoint)
            .map { url ->
                DiscoveryCandidate(
                    stage = CaldavDiscoveryStage.PROVIDER_MAPPING,
                    url = url
                )
            }
        // Explicit and well-known URLs come first, so when a provider mapping repeats one of them,
        // distinctBy keeps the earlier stage. Candidates are then probed strictly in this order.
        val candidates = (explicitOrWellKnown + providerCandidates)
            .distinctBy { candidate -> candidate.url }

        // This is the result when there are no candidates at all: the loop never runs and the
        // failure reports MISSING_DAV_PROPERTY with no HTTP status.
        var lastError = CaldavDiscoveryErrorType.MISSING_DAV_PROPERTY
        var lastStatus: Int? = null

        candidates.forEach { candidate ->
            when (val outcome = probeCandidate(endpoint, authorization, candidate, trace)) {
                is DiscoveryOutcome.Complete -> return outcome.outcome
                is DiscoveryOutcome.Continue -> {
                    lastError = outcome.errorType
                    lastStatus = outcome.httpStatus
                    // This overwrites the error on this candidate's own trace step, which
                    // probeCandidate appended before sending the request.
                    recordError(trace, outcome.errorType)
                }
            }
        }

        // NOT_FOUND and METHOD_NOT_ALLOWED from the last candidate are reported as
        // MISSING_DAV_PROPERTY. The user then sees "server does not support CalDAV" rather than
        // "server not found", while lastStatus still carries the 404 or 405.
        if (
            lastError == CaldavDiscoveryErrorType.NOT_FOUND ||
            lastError == CaldavDiscoveryErrorType.METHOD_NOT_ALLOWED
        ) {
            lastError = CaldavDiscoveryErrorType.MISSING_DAV_PROPERTY
        }
        return buildFailure(endpoint, trace, lastError, lastStatus)
    }

    /**
     * Проверяет одного кандидата. Перенаправление на другой origin с уже отправленным
     * Authorization всегда завершает discovery ошибкой.
     */
    private fun probeCandidate(
        endpoint: CaldavNormalizedEndpoint,
        authorization: String,
        candidate: DiscoveryCandidate,
        trace: MutableList<CaldavDiscoveryTrace>
    ): DiscoveryOutcome {
        // The step is added before the request, so recordError and buildFailure always mark this
        // candidate rather than the previous one.
        trace += CaldavDiscoveryTrace(candidate.stage, candidate.url)
        // This PROPFIND uses Depth 0, so only properties of the candidate URL itself are
        // requested.
        return when (val response = transport.fetchDiscoveryResponse(
            candidate.stage,
            candidate.url,
            authorization,
            PRINCIPAL_PROPFIND_BODY,
            "0"
        )) {
            is CaldavDiscoveryTransportOutcome.Success -> {
                // Only 401, 403 and other unexpected statuses end discovery. 404 and 405 let the
                // next candidate be tried.
                when (response.response.statusCode) {
                    401 -> completeWithFailure(
                        endpoint,
                        trace,
                        CaldavDiscoveryErrorType.UNAUTHORIZED,
                        response.response.statusCode
                    )
                    403 -> completeWithFailure(
                        endpoint,
                        trace,
                        CaldavDiscoveryErrorType.FORBIDDEN,
                        response.response.statusCode
                    )
                    404 -> DiscoveryOutcome.Continue(
                        CaldavDiscoveryErrorType.NOT_FOUND,
                        response.response.statusCode
                    )
                    405 -> DiscoveryOutcome.Continue(
                        CaldavDiscoveryErrorType.METHOD_NOT_ALLOWED,
                        response.response.statusCode
                    )
                    in 200..299 -> handleSuccessResponse(
                        endpoint,
                        authorization,
                        response,
                        trace
                    )
                    else -> completeWithFailure(
                        endpoint,
                        trace,
                        CaldavDiscoveryErrorType.HTTP_STATUS,
                        response.response.statusCode
                    )
                }
            }
            is CaldavDiscoveryTransportOutcome.CrossOriginRedirectBlocked -> {
                completeWithFailure(
                    endpoint,
                    trace,
                    CaldavDiscoveryErrorType.CROSS_ORIGIN_REDIRECT_BLOCKED,
                    response.response.statusCode
                )
            }
            is CaldavDiscoveryTransportOutcome.RedirectLimitExceeded -> {
                // Running out of redirects is reported as a generic HTTP_STATUS error with the
                // code of the last response.
                completeWithFailure(
                    endpoint,
                    trace,
                    CaldavDiscoveryErrorType.HTTP_STATUS,
                    response.response.statusCode
                )
            }
            is CaldavDiscoveryTransportOutcome.NetworkFailure -> {
                completeWithFailure(endpoint, trace, response.errorType)
            }
        }
    }

    /**
     * Доводит успешный PROPFIND principal/home до списка коллекций. Любая смена origin
     * внутри целевого URL прерывает операцию ошибкой запрещённого перенаправления.
     */
    private fun handleSuccessResponse(
        endpoint: CaldavNormalizedEndpoint,
        authorization: String,
        response: CaldavDiscoveryTransportOutcome.Success,
        trace: MutableList<CaldavDiscoveryTrace>
    ): DiscoveryOutcome {
        // The parser resolves relative hrefs against finalUrl, the URL after any allowed
        // redirects, and every later origin check uses that same URL as its source.
        val finalUrl = response.response.finalUrl
        val statusCode = response.response.statusCode
        // A response that cannot be parsed does not end discovery. It becomes a Continue, so the
        // next candidate is still tried and MALFORMED_RESPONSE is kept only if no later candidate
        // replaces it.
        val probe = runCatching {
            parser.parseProbe(response.responseBody, finalUrl)
        }.getOrElse {
            return DiscoveryOutcome.Continue(CaldavDiscoveryErrorType.MALFORMED_RESPONSE)
        }

        // The branches are checked from most to least resolved: collections found directly, then
        // home sets, then principals, then the URL itself as a collection. The first non-empty
        // result wins, so a response carrying both home sets and a principal never follows the
        // principal.
        return when {
            // Every listed target is checked against finalUrl before anything is fetched. A single
            // foreign-origin URL ends discovery even if the others are same-origin, because the
            // Authorization header would otherwise be sent to it.
            probe.collections.isNotEmpty() -> {
                if (hasCrossOriginRedirectTarget(
                        finalUrl,
                        probe.collections.map { collection -> collection.url }
                    )
                ) {
                    completeCrossOriginRedirectBlocked(endpoint, trace, statusCode)
                } else {
                    probeCollections(
                        endpoint,
                        finalUrl,
                        authorization,
                        probe.collections,
                        trace
                    )
                }
            }
            probe.homeUrls.isNotEmpty() -> {
                if (hasCrossOriginRedirectTarget(finalUrl, probe.homeUrls)) {
                    completeCrossOriginRedirectBlocked(endpoint, trace, statusCode)
                } else {
                    fetchCollections(endpoint, finalUrl, authorization, probe.homeUrls, trace)
                        .toOutcome()
                }
            }
            probe.principalUrls.isNotEmpty() -> {
                if (hasCrossOriginRedirectTarget(finalUrl, probe.principalUrls)) {
                    completeCrossOriginRedirectBlocked(endpoint, trace, statusCode)
                } else {
                    fetchCalendarHomes(
                        endpoint,
                        finalUrl,
                        authorization,
                        probe.principalUrls,
                        trace
                    ).toOutcome()
                }
            }
            // This is the last resort: the probed URL is treated as its own home and listed with
            // Depth 1.
            probe.isCollectionResource -> {
                fetchCollections(
                    endpoint,
                    finalUrl,
                    authorization,
                    listOf(finalUrl),
                    trace
                ).toOutcome()
            }
            else -> DiscoveryOutcome.Continue(CaldavDiscoveryErrorType.MISSING_DAV_PROPERTY)
        }
    }

    /**
     * Получает home set для каждого principal с проверкой origin целевых URL. При 404/405
     * переходит к следующему principal; transport failure завершает discovery.
     */
    private fun fetchCalendarHomes(
        endpoint: CaldavNormalizedEndpoint,
        serviceUrl: HttpUrl,
        authorization: String,
        principalUrls: List<HttpUrl>,
        trace: MutableList<CaldavDiscoveryTrace>
    ): CaldavDiscoveryOutcome {
        var lastError = CaldavDiscoveryErrorType.MISSING_DAV_PROPERTY
        var lastStatus: Int? = null
        val homeUrls = linkedMapOf<String, HttpUrl>()

        // Duplicate principals are requested once. Each one gets its own PRINCIPAL trace step
        // before its request is sent.
        principalUrls.distinct().forEach { principalUrl ->
            trace += CaldavDiscoveryTrace(CaldavDiscoveryStage.PRINCIPAL, principalUrl)
            when (val response = transport.fetchDiscoveryResponse(
                CaldavDiscoveryStage.PRINCIPAL,
                principalUrl,
                authorization,
                HOME_SET_PROPFIND_BODY,
                "0"
            )) {
                is CaldavDiscoveryTransportOutcome.Success -> {
                    when (response.response.statusCode) {
                        401 -> {
                            return buildFailure(
                                endpoint,
                                trace,
                                CaldavDiscoveryErrorType.UNAUTHORIZED,
                                response.response.statusCode
                            )
                        }
                        403 -> {
                            return buildFailure(
                                endpoint,
                                trace,
                                CaldavDiscoveryErrorType.FORBIDDEN,
                                response.response.statusCode
                            )
                        }
                        in 200..299 -> {
                            val finalUrl = response.response.finalUrl
                            val parsedHomes = runCatching {
                                parser.parsePrincipalHomeUrls(
                                    response.responseBody,
                                    finalUrl
                                )
                            }
                            // Once MALFORMED_RESPONSE is set, an empty parse result from this or a
                            // later principal does not downgrade it to MISSING_DAV_PROPERTY. A
                            // later 404 or 405 still overwrites it.
                            if (parsedHomes.isFailure) {
                                lastError = CaldavDiscoveryErrorType.MALFORMED_RESPONSE
                                recordError(trace, lastError)
                            }
                            val parsedUrls = parsedHomes.getOrDefault(emptyList())
                            // The origin check runs before any home URL is merged, so one foreign
                            // home set aborts all principals, including ones already collected.
                            if (hasCrossOriginRedirectTarget(finalUrl, parsedUrls)) {
                                return buildFailure(
                                    endpoint,
                                    trace,
                                    CaldavDiscoveryErrorType.CROSS_ORIGIN_REDIRECT_BLOCKED,
                                    response.response.statusCode
                                )
                            }
                            // Homes are deduplicated by their string form, keeping the first one
                            // seen, and the insertion order of the linked map decides the order of
                            // the collection requests.
                            parsedUrls.forEach { url ->
                                homeUrls.putIfAbsent(url.toString(), url)
                            }
                            if (
                                parsedUrls.isEmpty() &&
                                lastError != CaldavDiscoveryErrorType.MALFORMED_RESPONSE
                            ) {
                                lastError = CaldavDiscoveryErrorType.MISSING_DAV_PROPERTY
                                recordError(trace, lastError)
                            }
                        }
                        404 -> {
                            lastError = CaldavDiscoveryErrorType.NOT_FOUND
                            lastStatus = response.response.statusCode
                            recordError(trace, lastError)
                        }
                        405 -> {
                            lastError = CaldavDiscoveryErrorType.METHOD_NOT_ALLOWED
                            lastStatus = response.response.statusCode
                            recordError(trace, lastError)
                        }
                        else -> {
                            return buildFailure(
                                endpoint,
                                trace,
                                CaldavDiscoveryErrorType.HTTP_STATUS,
                                response.response.statusCode
                            )
                        }
                    }
                }
                is CaldavDiscoveryTransportOutcome.CrossOriginRedirectBlocked -> {
                    return buildFailure(
                        endpoint,
                        trace,
                        CaldavDiscoveryErrorType.CROSS_ORIGIN_REDIRECT_BLOCKED,
                        response.response.statusCode
                    )
                }
                is CaldavDiscoveryTransportOutcome.RedirectLimitExceeded -> {
                    return buildFailure(
                        endpoint,
                        trace,
                        CaldavDiscoveryErrorType.HTTP_STATUS,
                        response.response.statusCode
                    )
                }
                is CaldavDiscoveryTransportOutcome.NetworkFailure -> {
                    return buildFailure(endpoint, trace, response.errorType)
                }
            }
        }
        // When no principal yields a home set, the error and status of the last principal are
        // returned, not the first.
        if (homeUrls.isEmpty()) {
            return buildFailure(endpoint, trace, lastError, lastStatus)
        }
        // serviceUrl here is the URL where the original probe succeeded, not a principal URL, and
        // it ends up in the success result.
        return fetchCollections(
            endpoint,
            serviceUrl,
            authorization,
            homeUrls.values.toList(),
            trace
        )
    }

    /**
     * Читает доступные CalDAV collections. Успех возвращается только при наличии хотя бы
     * одной коллекции; в прочих случаях возвращается последняя ошибка.
     */
    private fun fetchCollections(
        endpoint: CaldavNormalizedEndpoint,
        serviceUrl: HttpUrl,
        authorization: String,
        homeUrls: List<HttpUrl>,
        trace: MutableList<CaldavDiscoveryTrace>
    ): CaldavDiscoveryOutcome {
        // This is the failure reported when every home answers 2xx but lists no event collections.
        var lastError = CaldavDiscoveryErrorType.NO_EVENT_COLLECTION
        var lastStatus: Int? = null
        val collections = linkedMapOf<String, CaldavDiscoveredCollection>()

        homeUrls.distinct().forEach { homeUrl ->
            trace += CaldavDiscoveryTrace(CaldavDiscoveryStage.COLLECTIONS, homeUrl)
            // Depth 1 asks for the home and its direct children, which is where calendar
            // collections are listed.
            when (val response = transport.fetchDiscoveryResponse(
                CaldavDiscoveryStage.COLLECTIONS,
                homeUrl,
                authorization,
                COLLECTIONS_PROPFIND_BODY,
                "1"
            )) {
                is CaldavDiscoveryTransportOutcome.Success -> {
                    when (response.response.statusCode) {
                        401 -> {
                            return buildFailure(
                                endpoint,
                                trace,
                                CaldavDiscoveryErrorType.UNAUTHORIZED,
                                response.response.statusCode
                            )
                        }
                        403 -> {
                            return buildFailure(
                                endpoint,
                                trace,
                                CaldavDiscoveryErrorType.FORBIDDEN,
                                response.response.statusCode
                            )
                        }
                        in 200..299 -> {
                            val finalUrl = response.response.finalUrl
                            val parsedCollections = runCatching {
                                // Both requestUrl and finalUrl are the post-redirect URL, so hrefs
                                // are resolved against where the response actually came from.
                                parser.parseHomeCollections(
                                    xml = response.responseBody,
                                    responseUrl = finalUrl,
                                    calendarHomeUrl = finalUrl
                                )
                            }
                            if (parsedCollections.isFailure) {
                                lastError = CaldavDiscoveryErrorType.MALFORMED_RESPONSE
                                recordError(trace, lastError)
                            }
                            val parsedValues =
                                parsedCollections.getOrDefault(emptyList())
                            if (
                                hasCrossOriginRedirectTarget(
                                    finalUrl,
                                    parsedValues.map { collection -> collection.url }
                                )
                            ) {
                                return buildFailure(
                                    endpoint,
                                    trace,
                                    CaldavDiscoveryErrorType.CROSS_ORIGIN_REDIRECT_BLOCKED,
                                    response.response.statusCode
                                )
                            }
                            // Collections are merged across homes by URL string, and the first
                            // home to list a URL wins.
                            parsedValues.forEach { collection ->
                                collections.putIfAbsent(
                                    collection.url.toString(),
                                    collection
                                )
                            }
                            if (
                                parsedValues.isEmpty() &&
                                lastError != CaldavDiscoveryErrorType.MALFORMED_RESPONSE
                            ) {
                                lastError = CaldavDiscoveryErrorType.NO_EVENT_COLLECTION
                                recordError(trace, lastError)
                            }
                        }
                        404 -> {
                            lastError = CaldavDiscoveryErrorType.NOT_FOUND
                            lastStatus = response.response.statusCode
                            recordError(trace, lastError)
                        }
                        405 -> {
                            lastError = CaldavDiscoveryErrorType.METHOD_NOT_ALLOWED
                            lastStatus = response.response.statusCode
                            recordError(trace, lastError)
                        }
                        else -> {
                            return buildFailure(
                                endpoint,
                                trace,
                                CaldavDiscoveryErrorType.HTTP_STATUS,
                                response.response.statusCode
                            )
                        }
                    }
                }
                is CaldavDiscoveryTransportOutcome.CrossOriginRedirectBlocked -> {
                    return buildFailure(
                        endpoint,
                        trace,
                        CaldavDiscoveryErrorType.CROSS_ORIGIN_REDIRECT_BLOCKED,
                        response.response.statusCode
                    )
                }
                is CaldavDiscoveryTransportOutcome.RedirectLimitExceeded -> {
                    return buildFailure(
                        endpoint,
                        trace,
                        CaldavDiscoveryErrorType.HTTP_STATUS,
                        response.response.statusCode
                    )
                }
                is CaldavDiscoveryTransportOutcome.NetworkFailure -> {
                    return buildFailure(endpoint, trace, response.errorType)
                }
            }
        }
        // Success needs at least one collection from any home. Errors from other homes are then
        // dropped.
        return if (collections.isNotEmpty()) {
            buildSuccess(endpoint, serviceUrl, collections.values.toList(), trace)
        } else {
            buildFailure(endpoint, trace, lastError, lastStatus)
        }
    }

    /**
     * Повторно запрашивает свойства коллекций по finalUrl. При ошибке разбора, пустом ответе
     * или 404/405 используются коллекции из первичного probe.
     */
    private fun probeCollections(
        endpoint: CaldavNormalizedEndpoint,
        finalUrl: HttpUrl,
        authorization: String,
        fallback: List<CaldavDiscoveredCollection>,
        trace: MutableList<CaldavDiscoveryTrace>
    ): DiscoveryOutcome {
        // This re-queries the probed URL itself with Depth 0, to pick up the fuller collection
        // properties in COLLECTIONS_PROPFIND_BODY.
        trace += CaldavDiscoveryTrace(CaldavDiscoveryStage.COLLECTIONS, finalUrl)
        return when (val response = transport.fetchDiscoveryResponse(
            CaldavDiscoveryStage.COLLECTIONS,
            finalUrl,
            authorization,
            COLLECTIONS_PROPFIND_BODY,
            "0"
        )) {
            is CaldavDiscoveryTransportOutcome.Success -> {
                when (response.response.statusCode) {
                    401 -> completeWithFailure(
                        endpoint,
                        trace,
                        CaldavDiscoveryErrorType.UNAUTHORIZED,
                        response.response.statusCode
                    )
                    403 -> completeWithFailure(
                        endpoint,
                        trace,
                        CaldavDiscoveryErrorType.FORBIDDEN,
                        response.response.statusCode
                    )
                    in 200..299 -> {
                        val collectionsFinalUrl = response.response.finalUrl
                        val parsed = runCatching {
                            // Both a parse exception and an empty result fall back to the
                            // collections from the first probe, so a 2xx here never yields an
                            // empty success unless the fallback was empty.
                            parser.parseEndpointCollections(
                                response.responseBody,
                                collectionsFinalUrl
                            )
                        }.getOrDefault(fallback)
                        val collections = parsed.ifEmpty { fallback }
                        // The check uses the URL of this second response as its source, and it
                        // also applies to fallback collections that were resolved against the
                        // earlier URL.
                        if (hasCrossOriginRedirectTarget(
                                collectionsFinalUrl,
                                collections.map { collection -> collection.url }
                            )
                        ) {
                            completeCrossOriginRedirectBlocked(
                                endpoint,
                                trace,
                                response.response.statusCode
                            )
                        } else {
                            DiscoveryOutcome.Complete(
                                buildSuccess(
                                    endpoint,
                                    finalUrl,
                                    collections,
                                    trace
                                )
                            )
                        }
                    }
                    // The server may not answer a second PROPFIND here. In that case the first
                    // probe's collections are accepted as they are.
                    404, 405 -> DiscoveryOutcome.Complete(
                        buildSuccess(
                            endpoint,
                            finalUrl,
                            fallback,
                            trace
                        )
                    )
                    else -> completeWithFailure(
                        endpoint,
                        trace,
                        CaldavDiscoveryErrorType.HTTP_STATUS,
                        response.response.statusCode
                    )
                }
            }
            is CaldavDiscoveryTransportOutcome.CrossOriginRedirectBlocked -> {
                completeWithFailure(
                    endpoint,
                    trace,
                    CaldavDiscoveryErrorType.CROSS_ORIGIN_REDIRECT_BLOCKED,
                    response.response.statusCode
                )
            }
            is CaldavDiscoveryTransportOutcome.RedirectLimitExceeded -> {
                completeWithFailure(
                    endpoint,
                    trace,
                    CaldavDiscoveryErrorType.HTTP_STATUS,
                    response.response.statusCode
                )
            }
            is CaldavDiscoveryTransportOutcome.NetworkFailure -> {
                completeWithFailure(endpoint, trace, response.errorType)
            }
        }
    }

    /**
     * Ищет первый target URL, на который transport не разрешает перенаправление
     * с sourceUrl, и логирует его.
     */
    private fun hasCrossOriginRedirectTarget(
        sourceUrl: HttpUrl,
        targetUrls: List<HttpUrl>
    ): Boolean {
        // Only the first disallowed target is logged. The origin rule itself lives in
        // transport.isRedirectAllowed.
        val blockedTarget = targetUrls.firstOrNull { targetUrl ->
            !transport.isRedirectAllowed(sourceUrl, targetUrl)
        } ?: return false
        // Only the describeHttpUrl forms are logged, never the raw URLs.
        DiscoveryLog.logMessage(
            "credential_target_blocked source=" +
                "${DiscoveryLog.describeHttpUrl(sourceUrl)} target=" +
                DiscoveryLog.describeHttpUrl(blockedTarget)
        )
        return true
    }

    /**
     * Преобразует полный discovery outcome во внутреннее управление перебором кандидатов.
     * Ошибки, допускающие переход к следующему кандидату, продолжают перебор; остальные
     * результаты немедленно завершают flow.
     */
    private fun CaldavDiscoveryOutcome.toOutcome(): DiscoveryOutcome {
        // A Failure whose type CaldavUrlUtils.isPermanentError accepts becomes a Continue, so the
        // outer loop moves on to the next candidate. Any other Failure, and every Success, is
        // wrapped in Complete and returned from discover at once.
        return if (
            this is CaldavDiscoveryOutcome.Failure &&
            CaldavUrlUtils.isPermanentError(error.type)
        ) {
            DiscoveryOutcome.Continue(error.type, error.httpStatus)
        } else {
            DiscoveryOutcome.Complete(this)
        }
    }

    /**
     * Завершает discovery redirect-ошибкой и фиксирует её в trace.
     */
    private fun completeCrossOriginRedirectBlocked(
        endpoint: CaldavNormalizedEndpoint,
        trace: MutableList<CaldavDiscoveryTrace>,
        httpStatus: Int
    ): DiscoveryOutcome.Complete {
        return completeWithFailure(
            endpoint,
            trace,
            CaldavDiscoveryErrorType.CROSS_ORIGIN_REDIRECT_BLOCKED,
            httpStatus
        )
    }

    /**
     * Записывает окончательную ошибку в последний probe step и немедленно завершает discovery.
     */
    private fun completeWithFailure(
        endpoint: CaldavNormalizedEndpoint,
        trace: MutableList<CaldavDiscoveryTrace>,
        type: CaldavDiscoveryErrorType,
        httpStatus: Int? = null
    ): DiscoveryOutcome.Complete {
        return DiscoveryOutcome.Complete(
            buildFailure(endpoint, trace, type, httpStatus)
        )
    }

    /**
     * Заменяет тип ошибки в последнем trace step.
     * Применяется и к попыткам probe, и к шагам resolve principal/home/collections.
     */
    private fun recordError(
        trace: MutableList<CaldavDiscoveryTrace>,
        type: CaldavDiscoveryErrorType
    ) {
        // With an empty trace there is no step to mark, so the error is then carried only by the
        // returned result.
        if (trace.isNotEmpty()) {
            trace[trace.lastIndex] = trace.last().copy(errorType = type)
        }
    }

    /**
     * Формирует result с пользовательским сообщением, диагностическим типом, HTTP-статусом
     * и снимком всех этапов. Логирование не раскрывает полный URL, username или password.
     */
    private fun buildFailure(
        endpoint: CaldavNormalizedEndpoint,
        trace: MutableList<CaldavDiscoveryTrace>,
        type: CaldavDiscoveryErrorType,
        httpStatus: Int? = null
    ): CaldavDiscoveryOutcome.Failure {
        // The failing step is marked before logging, so the log and the returned error name the
        // same stage. An empty trace is reported as NORMALIZE_ENDPOINT.
        recordError(trace, type)
        DiscoveryLog.logMessage(
            "discovery_failure stage=${trace.lastOrNull()?.stage ?: CaldavDiscoveryStage.NORMALIZE_ENDPOINT} " +
                "error_type=$type http_status=${httpStatus ?: "none"}"
        )
        return CaldavDiscoveryOutcome.Failure(
            error = CaldavDiscoveryError(
                type = type,
                stage = trace.lastOrNull()?.stage ?: CaldavDiscoveryStage.NORMALIZE_ENDPOINT,
                userMessage = userMessageFor(type),
                httpStatus = httpStatus
            ),
            trace = trace.toList()
        )
    }

    /**
     * Формирует success result и логирует количество и характеристики коллекций.
     */
    private fun buildSuccess(
        endpoint: CaldavNormalizedEndpoint,
        serviceUrl: HttpUrl,
        collections: List<CaldavDiscoveredCollection>,
        trace: MutableList<CaldavDiscoveryTrace>
    ): CaldavDiscoveryOutcome.Success {
        DiscoveryLog.logMessage(
            "discovery_success service=${DiscoveryLog.describeHttpUrl(serviceUrl)} " +
                "collection_count=${collections.size}"
        )
        collections.forEachIndexed { index, collection ->
            DiscoveryLog.logMessage(
                "collection index=$index name=${DiscoveryLog.sanitizeLabel(collection.displayName)} " +
                    "target=${DiscoveryLog.describeHttpUrl(collection.url)} " +
                    "editable=${collection.editable} has_color=${collection.color != null}"
            )
        }
        // This is a snapshot, for the same reason as in buildFailure.
        return CaldavDiscoveryOutcome.Success(endpoint, serviceUrl, collections, trace.toList())
    }

    /**
     * Отображает diagnostic ошибку в безопасное сообщение для UI. Сетевые и вспомогательные
     * типы сводятся к общей категории соединения или серверной поддержке.
     */
    private fun userMessageFor(type: CaldavDiscoveryErrorType): CaldavDiscoveryUserMessage {
        // The when has no else branch, so adding a CaldavDiscoveryErrorType value fails
        // compilation until it is mapped here.
        return when (type) {
            CaldavDiscoveryErrorType.EMPTY_ENDPOINT,
            CaldavDiscoveryErrorType.INVALID_HOST,
            CaldavDiscoveryErrorType.INVALID_SCHEME_TYPO,
            CaldavDiscoveryErrorType.UNSUPPORTED_SCHEME -> CaldavDiscoveryUserMessage.INVALID_SERVER_ADDRESS
            CaldavDiscoveryErrorType.NOT_FOUND -> CaldavDiscoveryUserMessage.SERVER_NOT_FOUND
            CaldavDiscoveryErrorType.UNAUTHORIZED -> CaldavDiscoveryUserMessage.AUTHENTICATION_REQUIRED
            CaldavDiscoveryErrorType.FORBIDDEN -> CaldavDiscoveryUserMessage.ACCESS_DENIED
            CaldavDiscoveryErrorType.METHOD_NOT_ALLOWED,
            CaldavDiscoveryErrorType.MISSING_DAV_PROPERTY,
            CaldavDiscoveryErrorType.UNSUPPORTED -> CaldavDiscoveryUserMessage.SERVER_DOES_NOT_SUPPORT_CALDAV
            CaldavDiscoveryErrorType.MALFORMED_RESPONSE -> CaldavDiscoveryUserMessage.SERVER_RESPONSE_INVALID
            CaldavDiscoveryErrorType.TLS -> CaldavDiscoveryUserMessage.SECURE_CONNECTION_FAILED
            CaldavDiscoveryErrorType.NO_EVENT_COLLECTION -> CaldavDiscoveryUserMessage.NO_CALENDAR_FOUND
            CaldavDiscoveryErrorType.NETWORK,
            CaldavDiscoveryErrorType.TIMEOUT,
            CaldavDiscoveryErrorType.OFFLINE,
            CaldavDiscoveryErrorType.CANCELLED,
            CaldavDiscoveryErrorType.CLEAR_TEXT_BLOCKED,
            CaldavDiscoveryErrorType.CROSS_ORIGIN_REDIRECT_BLOCKED,
            CaldavDiscoveryErrorType.HTTP_STATUS -> CaldavDiscoveryUserMessage.CONNECTION_FAILED
        }
    }

    private data class DiscoveryCandidate(
        val stage: CaldavDiscoveryStage,
        val url: HttpUrl
    )

    /**
     * Complete carries a final outcome that stops all iteration. Continue carries the error and
     * optional status that discover keeps if this is the last candidate.
     */
    private sealed class DiscoveryOutcome {
        data class Complete(val outcome: CaldavDiscoveryOutcome) : DiscoveryOutcome()

        data class Continue(
            val errorType: CaldavDiscoveryErrorType,
            val httpStatus: Int? = null
        ) : DiscoveryOutcome()
    }

    private companion object {
        /**
         * This asks for resourcetype, the current-user-principal and the calendar-home-set in one
         * request, so a single response can feed any branch of handleSuccessResponse.
         */
        const val PRINCIPAL_PROPFIND_BODY = """<D:propfind xmlns:D="DAV:" xmlns:C="urn:ietf:params:xml:ns:caldav">
  <D:prop>
    <D:resourcetype/>
    <D:current-user-principal/>
    <C:calendar-home-set/>
  </D:prop>
</D:propfind>"""

        const val HOME_SET_PROPFIND_BODY = """<D:propfind xmlns:D="DAV:" xmlns:C="urn:ietf:params:xml:ns:caldav">
  <D:prop>
    <C:calendar-home-set/>
  </D:prop>
</D:propfind>"""

        /**
         * The extra namespaces request color, order, ctag and source properties alongside the
         * standard DAV and CalDAV properties.
         */
        const val COLLECTIONS_PROPFIND_BODY = """<D:propfind xmlns:D="DAV:" xmlns:C="urn:ietf:params:xml:ns:caldav"
    xmlns:CS="http://calendarserver.org/ns/" xmlns:I="http://apple.com/ns/ical/">
  <D:prop>
    <D:resourcetype/>
    <C:supported-calendar-component-set/>
    <D:displayname/>
    <D:current-user-privilege-set/>
    <I:calendar-color/>
    <I:calendar-order/>
    <CS:getctag/>
    <CS:source/>
  </D:prop>
</D:propfind>"""
    }
}
