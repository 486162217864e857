package com.ralrazo.aurora.database.caldav.discovery

import app.caldav.ical.CaldavResult
import com.ralrazo.aurora.database.caldav.model.CaldavAccount
import com.ralrazo.aurora.database.caldavbase.CalendarSkeleton

internal class CaldavDiscoveryResultMapper {
    fun toSkeletons(collections: List<CaldavDiscoveredCollection>): ArrayList<CalendarSkeleton> {
        return collections.map {
            CalendarSkeleton(
                displayName = it.displayName,
                downloadUrl = it.url.toString(),
                calendarColor = it.color.orEmpty(),
                calendarOrder = it.order.orEmpty(),
                ctag = it.cTag.orEmpty(),
                resourceType = it.cardDavResourceTypes,
                resourceHref = it.sourceHref,
                isEditable = it.editable,
            )
        }.let(::ArrayList)
    }

    fun toDiscoveryResult(
        outcome: CaldavDiscoveryOutcome,
        account: CaldavAccount,
    ): CaldavResult {
        return when (outcome) {
            is CaldavDiscoveryOutcome.Success -> {
                // Mutates the passed account in place, so the caller's object carries the
                // discovered service URL afterwards.
                account.apply {
                    newServerUrl = outcome.serviceUrl.toString()
                }
                CaldavResult(
                    true,
                    account,
                    "",
                    extraItems = toSkeletons(outcome.collections),
                ).apply {
                    // Both branches tag the result "v2" so callers can tell it apart from results
                    // of other discovery paths.
                    version = "v2"
                }
            }

            is CaldavDiscoveryOutcome.Failure -> {
                CaldavResult(
                    false,
                    account,
                    outcome.error.summary(),
                ).apply {
                    version = "v2"
                    // The error type's enum name goes into serverTag, and httpStatus stays null
                    // when no HTTP response was involved.
                    serverTag = outcome.error.type.name
                    statusCode = outcome.error.httpStatus
                }
            }
        }
    }
}
