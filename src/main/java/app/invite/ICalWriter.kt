package app.invite

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

object ICalWriter {
    private val dateLabelFormat = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.ENGLISH)
    private val timeFormat = DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT)
    private val basicDateFormat = DateTimeFormatter.BASIC_ISO_DATE
    private val utcStampFormat = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'", Locale.ROOT)
        .withZone(ZoneOffset.UTC)

    /**
     * Examples: +09:00 gives "GMT+9", +05:30 gives "GMT+5:30", and -10:00 gives "GMT-10".
     */
    fun formatGmtOffset(offset: ZoneOffset): String {
        if (offset == ZoneOffset.UTC) return "GMT+0"
        val compact = offset.id.removeSuffix(":00")
        return "GMT" + compact.first() + compact.substring(1).removePrefix("0")
    }

    fun buildDescription(
        event: InvitationEvent,
        allDayLabel: String,
        attachmentHint: String,
        poweredBy: String
    ): String {
        val start = Instant.ofEpochMilli(event.startMillis)
        val end = Instant.ofEpochMilli(event.endMillis)
        val dateText: String
        val timeText: String
        if (event.allDay) {
            val startDate = start.atZone(event.appZone).toLocalDate()
            val exclusiveEndDate = end.atZone(event.appZone).toLocalDate()
            // The end date is exclusive, so one day is taken off for display. Coercing keeps a
            // zero-length event from ending before it starts. Example: an event from Mar 3 with an
            // end on Mar 5 shows "Mar 3 – Mar 4".
            val inclusiveEndDate = exclusiveEndDate.minusDays(1).coerceAtLeast(startDate)
            dateText = dateLabelFormat.format(startDate) +
                if (inclusiveEndDate == startDate) "" else " – ${dateLabelFormat.format(inclusiveEndDate)}"
            timeText = allDayLabel
        } else {
            val startZoned = start.atZone(event.startZone)
            val endZoned = end.atZone(event.endZone)
            dateText = dateLabelFormat.format(startZoned) +
                if (startZoned.toLocalDate() == endZoned.toLocalDate()) "" else " – ${dateLabelFormat.format(endZoned)}"
            val startGmt = formatGmtOffset(startZoned.offset)
            val endGmt = formatGmtOffset(endZoned.offset)
            // One offset is shown only when both ends share a zone and an offset, so an event that
            // crosses a DST change lists both.
            timeText = if (event.startZone == event.endZone && startZoned.offset == endZoned.offset) {
                "${timeFormat.format(startZoned)} – ${timeFormat.format(endZoned)} ($startGmt)"
            } else {
                "${timeFormat.format(startZoned)} ($startGmt, ${event.startZone.id}) – " +
                    "${timeFormat.format(endZoned)} ($endGmt, ${event.endZone.id})"
            }
        }

        return buildList {
            add(event.title)
            add(dateText)
            add(timeText)
            if (event.location.isNotBlank()) add(event.location)
            if (event.description.isNotBlank()) add(event.description)
            if (attachmentHint.isNotBlank()) {
                add("")
                add(attachmentHint)
            }
            add("")
            add(poweredBy)
        }.joinToString("\n")
    }

    /**
     * Backslashes are escaped first so the ones added later are not doubled. CRLF is folded to LF
     * before the newline conversion, so one break becomes one \n.
     */
    fun escapeText(value: String): String = value
        .replace("\\", "\\\\")
        .replace("\r\n", "\n")
        .replace("\r", "\n")
        .replace("\n", "\\n")
        .replace(";", "\\;")
        .replace(",", "\\,")

    // Folds a content line so no physical line exceeds 75 UTF-8 bytes.
    fun foldLine(line: String): String {
        val builder = StringBuilder()
        var lineBytes = 0
        var offset = 0
        while (offset < line.length) {
            val codePoint = line.codePointAt(offset)
            val text = String(Character.toChars(codePoint))
            val bytes = text.toByteArray(Charsets.UTF_8).size
            // A continuation line begins with a space worth one byte, so it starts at 1. Splitting
            // only between code points keeps multi-byte characters and surrogate pairs whole.
            if (lineBytes + bytes > 75) {
                builder.append("\r\n ")
                lineBytes = 1
            }
            builder.append(text)
            lineBytes += bytes
            offset += Character.charCount(codePoint)
        }
        return builder.toString()
    }

    fun buildIcsEvent(
        event: InvitationEvent,
        watermark: String,
        uid: String = UUID.randomUUID().toString(),
        now: Instant = Instant.now()
    ): String {
        val start = Instant.ofEpochMilli(event.startMillis)
        val end = Instant.ofEpochMilli(event.endMillis)
        val lines = mutableListOf(
            "BEGIN:VCALENDAR",
            "VERSION:2.0",
            "PRODID:-//Northwind Apps//Daybook//EN",
            "BEGIN:VEVENT",
            "UID:${escapeText(uid)}",
            "DTSTAMP:${utcStampFormat.format(now)}"
        )
        if (event.allDay) {
            lines.add("DTSTART;VALUE=DATE:${basicDateFormat.format(start.atZone(event.appZone).toLocalDate())}")
            // The end date is written without adjustment because iCalendar DATE ends are
            // exclusive.
            lines.add("DTEND;VALUE=DATE:${basicDateFormat.format(end.atZone(event.appZone).toLocalDate())}")
        } else {
            // Timed events are written in UTC with a Z suffix, so the file needs no timezone
            // definitions.
            lines.add("DTSTART:${utcStampFormat.format(start)}")
            lines.add("DTEND:${utcStampFormat.format(end)}")
        }
        lines.add("SUMMARY:${escapeText(event.title)}")
        if (event.location.isNotBlank()) lines.add("LOCATION:${escapeText(event.location)}")
        val descriptionWithWatermark = listOf(event.description, watermark)
            .filter { it.isNotBlank() }
            .joinToString("\n\n")
        // When both the description and the watermark are blank, DESCRIPTION is omitted.
        if (descriptionWithWatermark.isNotBlank()) {
            lines.add("DESCRIPTION:${escapeText(descriptionWithWatermark)}")
        }
        lines.add("END:VEVENT")
        lines.add("END:VCALENDAR")
        // Each content line is folded on its own and ends in CRLF, including the last.
        return lines.joinToString(separator = "\r\n", postfix = "\r\n") { foldLine(it) }
    }
}
