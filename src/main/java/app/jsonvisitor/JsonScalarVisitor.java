package app.jsonvisitor;

import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonFormatTypes;

public interface JsonScalarVisitor
    extends ProviderHolder
{
    /**
     * Receives the JSON format type of the scalar value being visited.
     */
    public void visitScalar(JsonFormatTypes format);
}
