package app.calendar.model

/**
 * Equality compares every field, including the installed flag, so the same package installed and
 * not installed gives two unequal models.
 */
class OtherAppModel(
    val name: String,
    val packageName: String,
    private val installed: Boolean,
    val drawableId: Int,
    val type: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is OtherAppModel) {
            return false
        }
        if (name != other.name) {
            return false
        } else if (packageName != other.packageName) {
            return false
        } else if (installed != other.installed) {
            return false
        } else if (drawableId != other.drawableId) {
            return false
        } else if (type != other.type) {
            return false
        }
        return true
    }

    /**
     * Hashes the same five fields equals compares, in the same order, keeping equal models at
     * equal hash codes.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + installed.hashCode()
        result = 31 * result + drawableId.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        // The label isInstalled differs from the field name installed.
        return "OtherAppModel(name=${name}, packageName=${packageName}, isInstalled=${installed}, drawableId=${drawableId}, type=${type})"
    }
}
