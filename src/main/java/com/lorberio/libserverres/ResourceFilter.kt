package com.lorberio.libserverres

/**
 * Country and language rules read by filterResources; a non-empty filter list takes precedence
 * over the select list.
 */
interface ResourceFilter {
    val filterCountry: List<String>?
    val filterLan: List<String>?
    val selectCountry: List<String>?
    val selectedLan: List<String>?

    fun setFilterCountry(filterCountry: List<String>)
    fun setFilterLan(filterLan: List<String>)
    fun setSelectCountry(selectCountry: List<String>)
    fun setSelectedLan(selectedLan: List<String>)
}
