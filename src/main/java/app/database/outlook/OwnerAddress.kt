package app.database.outlook

/**
 * The owner of an Outlook calendar as stored in its JSON: name and e-mail address.
 */
class OwnerAddress(
    val name: String = "",
    val address: String = "",
)
