package db

/**
 * Receives the text menu of the memo editor's fields; the editor hands none out yet.
 */
interface EditTextMenuListener
