package app.caldav.ical

import com.ralrazo.aurora.utils.HtmlUtils

/**
 * Each stored value keeps the character that followed its key, ':' or ';', plus any parameters.
 * collectLines rebuilds a line as key + value, and the getters strip that one character.
 */
abstract class CaldavVData() {
    
    val vProperties: LinkedHashMap<String, VProperty> = LinkedHashMap()
    
    constructor(lineList: ArrayList<String>): this() {
        vProperties.clear()
        if (lineList.isNotEmpty()) {
            for (line in lineList) {
                
                // Component boundary lines carry no property
                if (line.contains("END:VEVENT") || line.contains("BEGIN:VEVENT") || line.contains("END:VALARM") || line.contains("BEGIN:VALARM")) continue
                
                val len = line.length
                var firstValueIndex = 0
                for (t in 0 until len) {
                    
                    val ch = line[t]
                    if (ch == ':' || ch == ';') {
                        firstValueIndex = t
                        break
                    }
                    
                }
                
                // A line with no ':' or ';', or one that starts with either, has no key and is
                // dropped.
                if (firstValueIndex > 0 && firstValueIndex < line.length) {
                    
                    // The key ends at the first ':' or ';'; for some keys the value starts at the next ':'
                    val key = line.substring(0, firstValueIndex)
                    try {
                        if ("summary".equals(key, ignoreCase = true)) {
                            // For SUMMARY with parameters, the value restarts at the next ':' and
                            // the parameters are dropped. For example, "SUMMARY;LANGUAGE=en:Hi"
                            // stores ":Hi".
                            if (line[firstValueIndex] == ';') {
                                val last = line.indexOf(':', firstValueIndex)
                                if (last > firstValueIndex && last < line.length) {
                                    firstValueIndex = last
                                }
                            }
                        } else if ("language".equals(key, ignoreCase = true)) {
                            if (line[firstValueIndex] == ':') {
                                val last = line.indexOf(':', firstValueIndex)
                                if (last > firstValueIndex && last < line.length) {
                                    firstValueIndex = last
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }

                    val value = line.substring(firstValueIndex, line.length)
                    val realValue = HtmlUtils.unescape(value)
                    // Repeated keys merge into one property in first-seen order. An identical
                    // repeated value is kept only once.
                    val property = vProperties[key]
                    if (property == null) {
                        vProperties[key] = VProperty(key, arrayListOf(realValue))
                    } else {
                        property.addValue(realValue)
                    }
                }
            }
        }
    }

    
    /**
     * Replaces any property under the same key. An existing key keeps its place in the map order;
     * a new key goes last.
     */
    fun putProperty(property: VProperty) {
        vProperties[property.key] = property
    }
    
    /**
     * value must start with its separator, e.g. ":Title", because the getters strip the first
     * character.
     */
    fun addProperty(key: String, value: String) {
        
        var oldProperty = getProperty(key)
        if (oldProperty == null) {
            oldProperty = VProperty(key, arrayListOf())
        }
        oldProperty.addValue(value)
        putProperty(oldProperty)
        
    }
    
    /**
     * Drops all earlier values for key.
     */
    fun setProperty(key: String, value: String) {
        
        var oldProperty = getProperty(key)
        if (oldProperty == null) {
            oldProperty = VProperty(key, arrayListOf())
        }
        oldProperty.setValue(value)
        putProperty(oldProperty)
    }
    
    fun getProperty(propertyKey: String): VProperty? {
        return vProperties[propertyKey]
    }
    
    /**
     * Strips the separator: ":Hi" gives "Hi", and ";VALUE=DATE:20240101" gives
     * "VALUE=DATE:20240101". Null when the key is absent; an empty value stays empty.
     */
    fun getPropertyValue(propertyKey: String): String? {
        val value = getProperty(propertyKey)?.getFirstValue()
        
        return if (value != null && value.isNotEmpty()) {
            value.substring(1, value.length)
        } else value
    }
    
    fun getLastPropertyValue(propertyKey: String): String? {
        val value = getProperty(propertyKey)?.getLastValue()
        return if (value != null && value.isNotEmpty()) {
            value.substring(1, value.length)
        } else value
    }
    
    fun collectLines(lineList: ArrayList<String>) {
        
        for (entry in vProperties) {
            val value = entry.value
            for (s in value.values) {
                
                lineList.add(value.key + HtmlUtils.escape(s))
            }
        }
        
    }
    
    override fun toString(): String {
        return "CaldavVData(vProperties=$vProperties)"
    }
    
}
