package com.ralrazo.aurora.view.proview

/**
 * The index is negative for the two dialogs and zero for the full page.
 */
enum class ProLayoutFrom(val index: Int) {
    RETAINIALOG(-2), SKUDIALOG(-1), PAGE(0);

}
