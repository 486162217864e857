package com.lorberio.libserverres;

import java.util.List;

/**
 * Country and language rules read by filterResources; a non-empty filter list takes precedence
 * over the select list.
 */
public interface ResourceFilter {
    List getFilterCountry();
    List getFilterLan();
    List getSelectCountry();
    List getSelectedLan();
}
