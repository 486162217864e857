package com.ralrazo.aurora.database.caldav.discovery

import java.io.ByteArrayInputStream
import javax.xml.parsers.DocumentBuilderFactory
import okhttp3.HttpUrl
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.NodeList

/**
 * Parses WebDAV multistatus bodies from CalDAV discovery into collections, calendar-home URLs and
 * principal URLs; hrefs are resolved against the URL the response came from.
 */
internal class CaldavDiscoveryParser {

    fun parseEndpointCollections(
        xml: String,
        endpointUrl: HttpUrl,
    ): List<CaldavDiscoveredCollection> {
        return parseCollectionsXml(xml, endpointUrl, null)
    }

    fun parseHomeCollections(
        xml: String,
        responseUrl: HttpUrl,
        calendarHomeUrl: HttpUrl,
    ): List<CaldavDiscoveredCollection> {
        return parseCollectionsXml(xml, responseUrl, calendarHomeUrl)
    }

    fun parseProbe(
        xml: String,
        endpointUrl: HttpUrl,
    ): CaldavMultistatusProbe {
        val document = parseXml(xml)
        return CaldavMultistatusProbe(
            parseCollections(document, endpointUrl, null),
            parseHomeUrls(document, endpointUrl),
            parsePrincipalUrls(document, endpointUrl),
            hasCollectionResource(document),
        )
    }

    fun parsePrincipalHomeUrls(
        xml: String,
        principalUrl: HttpUrl,
    ): List<HttpUrl> {
        return parseHomeUrls(parseXml(xml), principalUrl)
    }

    private fun parseCollectionsXml(
        xml: String,
        responseUrl: HttpUrl,
        excludeUrl: HttpUrl?,
    ): List<CaldavDiscoveredCollection> {
        return parseCollections(parseXml(xml), responseUrl, excludeUrl)
    }

    fun parseCollections(
        document: Document,
        responseUrl: HttpUrl,
        excludeUrl: HttpUrl?,
    ): List<CaldavDiscoveredCollection> {
        // Both sides get a trailing slash so "/cal" and "/cal/" compare equal when skipping the
        // queried collection.
        val exclude = excludeUrl?.ensureTrailingSlash()
        // Keyed by URL string so a collection listed twice keeps its first entry and the server's
        // order.
        val collections = linkedMapOf<String, CaldavDiscoveredCollection>()
        document.getElementsByTag("response").forEachElement { response ->
            val href = response.getChildText("href") ?: return@forEachElement
            // Unresolvable hrefs drop the response instead of failing the whole parse.
            val url = CaldavDiscoveryEndpointNormalizer.resolveRedirect(responseUrl, href)?.ensureTrailingSlash()
                ?: return@forEachElement
            // The collection that was queried is itself skipped.
            if (exclude != null && url == exclude) return@forEachElement

            // Only 2xx propstats count; properties reported under 404 or 403 are ignored.
            val propstats = response.getChildElements("propstat")
                .filter { it.getChildText("status").isSuccessStatus() }
            val props = propstats.mapNotNull { it.getFirstChild("prop") }
            val resourceTypes = props.parseResourceTypes()
            // Subscribed collections count as calendars too, but any collection whose component
            // set excludes VEVENT is dropped.
            if (!resourceTypes.isCalendarCollection() || !props.supportsVevent()) return@forEachElement

            collections.putIfAbsent(
                url.toString(),
                CaldavDiscoveredCollection(
                    url = url,
                    displayName = props.findFirstText("displayname")
                        .takeIf { it?.isNotBlank() == true }
                        ?: url.pathSegments.lastOrNull { it.isNotBlank() }
                        ?: url.host,
                    color = props.findFirstText("calendar-color"),
                    order = props.findFirstText("calendar-order"),
                    cTag = props.findFirstText("getctag"),
                    cardDavResourceTypes = resourceTypes.joinToString(",").takeIf { it.isNotBlank() },
                    sourceHref = props.findSourceHref(),
                    editable = props.hasWritePrivilege(),
                )
            )
        }
        return collections.values.toList()
    }

    fun hasCollectionResource(document: Document): Boolean {
        // Any response with a collection resourcetype counts, including non-calendar ones.
        return document.getElementsByTag("response").toElementList().any { response ->
            val props = response.getChildElements("propstat")
                .filter { it.getChildText("status").isSuccessStatus() }
                .mapNotNull { it.getFirstChild("prop") }
            props.any { prop ->
                prop.getFirstChild("resourcetype")
                    ?.getDescendantsByTag("collection")
                    ?.length
                    ?.let { it > 0 } == true
            }
        }
    }

    fun parsePrincipalUrls(
        document: Document,
        responseUrl: HttpUrl,
    ): List<HttpUrl> {
        val result = linkedMapOf<String, HttpUrl>()
        document.getElementsByTag("response").forEachElement { response ->
            response.getChildElements("propstat")
                .filter { it.getChildText("status").isSuccessStatus() }
                .mapNotNull { it.getFirstChild("prop") }
                .flatMap { prop -> prop.getChildElements("current-user-principal") }
                .flatMap { principal -> principal.getChildElements("href") }
                .mapNotNull { href -> CaldavDiscoveryEndpointNormalizer.resolveRedirect(responseUrl, href.textContent) }
                .forEach { principal -> result.putIfAbsent(principal.toString(), principal) }
        }
        return result.values.toList()
    }

    fun parseHomeUrls(
        document: Document,
        responseUrl: HttpUrl,
    ): List<HttpUrl> {
        val result = linkedMapOf<String, HttpUrl>()
        document.getElementsByTag("response").forEachElement { response ->
            response.getChildElements("propstat")
                .filter { it.getChildText("status").isSuccessStatus() }
                .mapNotNull { it.getFirstChild("prop") }
                .flatMap { prop -> prop.getChildElements("calendar-home-set") }
                .flatMap { home -> home.getChildElements("href") }
                .mapNotNull { href -> CaldavDiscoveryEndpointNormalizer.resolveRedirect(responseUrl, href.textContent) }
                .forEach { home -> result.putIfAbsent(home.toString(), home) }
        }
        return result.values.toList()
    }

    /**
     * Throws on malformed XML; callers must handle the parser exception.
     */
    fun parseXml(xml: String): Document {
        return createSecureFactory()
            .newDocumentBuilder()
            .parse(ByteArrayInputStream(xml.toByteArray(Charsets.UTF_8)))
    }

    private fun Element.getChildText(name: String): String? {
        return getFirstChild(name)?.textContent?.trim()
    }

    private fun Element.getFirstChild(name: String): Element? {
        return getChildElements(name).firstOrNull()
    }

    private fun Element.getChildElements(name: String): List<Element> {
        // Matches by local name only, so DAV: and CalDAV prefixes of any kind are accepted;
        // non-element nodes like whitespace text are skipped.
        return childNodes.toElementList().filter { it.localName == name }
    }

    private fun NodeList.toElementList(): List<Element> {
        return buildList {
            for (index in 0 until length) {
                (item(index) as? Element)?.let { add(it) }
            }
        }
    }

    private fun Document.getElementsByTag(name: String): NodeList {
        // The "*" namespace wildcard needs the namespace-aware factory; without it localName is
        // null and nothing matches.
        return getElementsByTagNameNS("*", name)
    }

    private fun Element.getDescendantsByTag(name: String): NodeList {
        return getElementsByTagNameNS("*", name)
    }

    private fun NodeList.forEachElement(block: (Element) -> Unit) {
        toElementList().forEach(block)
    }

    private fun List<Element>.parseResourceTypes(): List<String> {
        return flatMap { prop ->
            prop.getFirstChild("resourcetype")?.childNodes?.toElementList().orEmpty()
        }.mapNotNull { node ->
            val local = node.localName ?: node.nodeName
            val namespace = node.namespaceURI.orEmpty()
            when {
                local == "collection" -> "collection"
                local == "subscribed" -> "{$namespace}subscribed"
                local == "calendar" -> "calendar"
                else -> null
            }
        }.distinct()
    }

    // A collection without a component set is assumed to accept events.
    private fun List<Element>.supportsVevent(): Boolean {
        val componentSets = mapNotNull { it.getFirstChild("supported-calendar-component-set") }
        if (componentSets.isEmpty()) return true
        return componentSets.any { set ->
            set.getDescendantsByTag("comp").anyTag { it.isVeventComponent() }
        }
    }

    private fun NodeList.anyTag(predicate: (Element) -> Boolean): Boolean {
        return toElementList().any(predicate)
    }

    private fun Element.isVeventComponent(): Boolean {
        return getAttribute("name").equals("VEVENT", ignoreCase = true)
    }

    /**
     * Empty values are skipped, so a blank displayname in one propstat doesn't hide a filled one
     * in another.
     */
    private fun List<Element>.findFirstText(name: String): String? {
        return asSequence()
            .mapNotNull { it.getChildText(name) }
            .firstOrNull { it.isNotEmpty() }
    }

    private fun List<Element>.findSourceHref(): String? {
        return asSequence().mapNotNull { it.getSourceHref() }.firstOrNull()
    }

    private fun List<Element>.hasWritePrivilege(): Boolean {
        return any { prop ->
            val privileges = prop.getFirstChild("current-user-privilege-set") ?: return@any false
            CalDavWritePrivilegeNames.any { name ->
                privileges.getDescendantsByTag(name).length > 0
            }
        }
    }

    private fun Element.getSourceHref(): String? {
        val source = getFirstChild("source") ?: return null
        // Accepts both <source><href>x</href></source> and bare text inside <source>.
        return (source.getChildText("href") ?: source.textContent)?.trim()?.takeIf { it.isNotBlank() }
    }

    private fun List<String>.isCalendarCollection(): Boolean {
        return any { it == "calendar" || it.endsWith("}subscribed") }
    }

    // True when the status line carries a 2xx code.
    private fun String?.isSuccessStatus(): Boolean {
        // Word boundaries stop "1200" or "HTTP/1.1" digits from matching; "HTTP/1.1 207
        // Multi-Status" passes, a null status fails.
        return this?.let { Regex("\\b2\\d{2}\\b").containsMatchIn(it) } == true
    }

    private fun createSecureFactory(): DocumentBuilderFactory {
        return DocumentBuilderFactory.newInstance().apply {
            isNamespaceAware = true
            isExpandEntityReferences = false
            // Each feature is wrapped because some parser implementations reject unknown ones; a
            // rejected feature is skipped rather than aborting parsing.
            runCatching { setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true) }
            // Refusing DOCTYPE blocks entity expansion from server-supplied XML.
            runCatching { setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
            runCatching { setFeature("http://xml.org/sax/features/external-general-entities", false) }
            runCatching { setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
        }
    }

    private fun HttpUrl.ensureTrailingSlash(): HttpUrl {
        if (encodedPath.endsWith('/')) return this
        // Appending an empty segment turns "/cal" into "/cal/".
        return newBuilder().addPathSegment("").build()
    }

    companion object {
        /**
         * Holding any one of these privileges marks the collection writable.
         */
        val CalDavWritePrivilegeNames = listOf(
            "all",
            "write",
            "write-content",
            "write-properties",
            "bind",
            "unbind",
        )
    }
}
