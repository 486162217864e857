package db

/**
 * The listener an EditTextAction of the memo editor reports to.
 */
interface EditorCallback
