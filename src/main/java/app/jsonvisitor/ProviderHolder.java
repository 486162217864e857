package app.jsonvisitor;

import com.fasterxml.jackson.databind.l_2;

/**
 * Shared interface for accessing the provider bound to a visitor.
 */
public interface ProviderHolder
{
    /**
     * Shared so the provider can be read or swapped after creation.
     */
    public l_2 getProvider();

    public void setProvider(l_2 p);
}
