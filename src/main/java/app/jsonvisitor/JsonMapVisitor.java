package app.jsonvisitor;

/**
 * Declares nothing beyond provider access; map visits carry no callbacks here.
 */
public interface JsonMapVisitor
    extends ProviderHolder
{
}
