package app.jsonvisitor;

import com.fasterxml.jackson.databind.BeanProperty;

public interface BeanPropertyVisitor
    extends ProviderHolder
{
    /**
     * Called for each bean property as it is added or removed.
     */
    public void visitPropertyAdded(BeanProperty prop);

    public void visitPropertyRemoved(BeanProperty prop);
}
