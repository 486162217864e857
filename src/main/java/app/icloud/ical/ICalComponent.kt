package app.icloud.ical

import com.ralrazo.aurora.utils.HtmlUtils

abstract class ICalComponent {

    val properties: LinkedHashMap<String, ICalProperty> = linkedMapOf()

    constructor()
    /**
     * Lines are expected to be unfolded already. Each one becomes a property, and repeated names
     * are gathered under one key in first-seen order.
     */
    constructor(lineList: ArrayList<String>) : this() {
        properties.clear()
        if(lineList.isNotEmpty())
        {
            for(line in lineList)
            {
                // The component's own delimiters are skipped. buildLines writes them back.
                if(line.contains("END:VEVENT") || line.contains("BEGIN:VEVENT") || line.contains("END:VALARM") || line.contains("BEGIN:VALARM")) continue
                // The name ends at the first ':' or ';', so "DTSTART;TZID=X:20200101" gives the
                // name "DTSTART" and the value ";TZID=X:20200101".
                val separator = line.indexOfFirst { s -> s == ':' || s == ';' }
                // A separator at index 0 would give an empty name. A line with no separator gives
                // -1.
                if(separator <= 0 || separator >= line.length) continue // Not a valid property
                val name = line.substring(0, separator)
                // The separator is kept on the value, which the getters strip and toLines relies
                // on.
                val value = HtmlUtils.unescape(line.substring(separator, line.length))
                val property = properties[name]
                if(property == null) {
                    properties[name] = ICalProperty(name, arrayListOf(value))
                } else {
                    property.addValue(value)
                }
            }
        }
    }

    fun addProperty(key: String, value: String) {
        val vProperty = getProperty(key) ?: ICalProperty(key, arrayListOf())
        vProperty.addValue(value)
        putProperty(vProperty)
    }

    fun putProperty(property: ICalProperty) {
        properties[property.key] = property
    }

    fun getProperty(propertyKey: String): ICalProperty? {
        return properties[propertyKey]
    }

    /**
     * The first character is the separator, so ":Lunch" returns "Lunch". With parameters, the
     * parameters stay in the result, so ";VALUE=DATE:20200101" returns "VALUE=DATE:20200101".
     */
    fun getPropertyValue(propertyKey: String): String? {
        var result = getProperty(propertyKey)?.getFirstValue()
        if(result != null && result.isNotEmpty()) result = result.substring(1, result.length)
        return result
    }

    /**
     * Same as getPropertyValue, but reads the last value of a repeated property.
     */
    fun getLastPropertyValue(propertyKey: String): String? {
        var result = getProperty(propertyKey)?.getLastValue()
        if(result != null && result.isNotEmpty()) result = result.substring(1, result.length)
        return result
    }

    /**
     * The live map is returned, not a copy. Changes to it change this component.
     */
    fun getPropertyMap(): LinkedHashMap<String, ICalProperty> {
        return properties
    }

    /**
     * The value must include its leading separator, for example ":text", because toLines writes it
     * directly after the key.
     */
    fun setProperty(key: String, value: String) {
        val property = getProperty(key) ?: ICalProperty(key, arrayListOf())
        property.setValue(value)
        putProperty(property)
    }

    /**
     * Values are appended in insertion order and re-encoded, mirroring the decode done when the
     * lines were parsed.
     */
    fun toLines(lineList: ArrayList<String>) {
        for (entry in properties) {
            val property = entry.value
            for (value in property.values) {
                lineList.add("${property.key}${HtmlUtils.escape(value)}")
            }
        }
    }

    override fun toString(): String {
        return "ICloudVData(vProperties=$properties)"
    }


}
