package app.eventedit

import com.ralrazo.aurora.database.event.model.GroupInterface

/**
 * One account section of the calendar lists (drawer, calendar settings, calendar management):
 * the account [type] and [name], and the calendars ([items]) it holds.
 *
 * kind and columns name the source: 1 app, 2 device, 3 Outlook, 4 iCloud, 5 Google, 6 CalDAV,
 * 7 Yahoo (15 a special account). A placeholder for a source without calendars is built with an
 * empty type and name and carries only its columns value.
 */
class ItemSpec(val type: String, val name: String) {

    var kind: Int = 0

    var columns: Int = 0

    /** String resource of the account title (0 = show [name]). */
    var rows: Int = 0

    /** String resource of the account description (0 = none). */
    var spacing: Int = 0

    /** Icon drawable resource (0 = none). */
    var offset: Int = 0

    /** A non-blank value tints the icon. */
    var extra: String? = null

    /** Account key: "type_name" for device accounts, the account id for remote ones. */
    var label: String? = null

    var description: String? = null

    var iconName: String? = null

    val items: ArrayList<GroupInterface> = ArrayList()

    /** Remote accounts (Outlook, iCloud, Google, CalDAV, Yahoo and above). */
    val isHighKind: Boolean
        get() = kind >= 3

    val isOddKind: Boolean
        get() = kind % 2 == 1

    /** A real account section, not a placeholder. */
    val isValid: Boolean
        get() = type.isNotEmpty()
}
