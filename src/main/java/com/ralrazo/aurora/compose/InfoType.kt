package com.ralrazo.aurora.compose

/**
 * Constant names are spelled as used elsewhere; renaming them changes their names and valueOf
 * lookups.
 */
enum class InfoType {
    TPYE_AREA,
    TPYE_TEXT,
}
