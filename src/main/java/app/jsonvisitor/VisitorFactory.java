package app.jsonvisitor;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.l_2;

/**
 * Factory creating the visitor for a given type.
 */
public interface VisitorFactory
    extends ProviderHolder
{
    /**
     * Each create method returns the visitor for the given type, or null when this kind of type is
     * not handled.
     */
    public ObjectVisitor createObjectVisitor(JavaType type);

    public JsonMapVisitor createMapVisitor(JavaType type);

    public ArrayVisitor createArrayVisitor(JavaType type);

    public StringVisitor createStringVisitor(JavaType type);

    public IntegerVisitor createIntegerVisitor(JavaType type);

    public JsonScalarVisitor createScalarVisitor(JavaType type);

    public EnumVisitor createEnumVisitor(JavaType type);

    public BeanPropertyVisitor createPropertyVisitor(JavaType type);

    public OptionalVisitor createOptionalVisitor(JavaType type);

    /**
     * Base implementation of {@link VisitorFactory} that returns null from
     * every factory method except {@link #createPropertyVisitor(JavaType)}.
     */
    public static abstract class DefaultVisitorFactory
        implements VisitorFactory
    {
        /**
         * Holds whatever was last passed to the constructor or setProvider, and may be null.
         * createPropertyVisitor stays abstract, so every concrete subclass must supply it.
         */
        public l_2 provider;

        public DefaultVisitorFactory(l_2 p) {
            provider = p;
        }

        @Override
        public l_2 getProvider() {
            return provider;
        }

        @Override
        public void setProvider(l_2 p) {
            provider = p;
        }

        /**
         * Subclasses override only the kinds they handle. A null return from these defaults means
         * that kind is not visited.
         */
        @Override
        public ObjectVisitor createObjectVisitor(JavaType type) {
            return null;
        }

        @Override
        public JsonMapVisitor createMapVisitor(JavaType type) {
            return null;
        }

        @Override
        public ArrayVisitor createArrayVisitor(JavaType type) {
            return null;
        }

        @Override
        public StringVisitor createStringVisitor(JavaType type) {
            return null;
        }

        @Override
        public IntegerVisitor createIntegerVisitor(JavaType type) {
            return null;
        }

        @Override
        public JsonScalarVisitor createScalarVisitor(JavaType type) {
            return null;
        }

        @Override
        public EnumVisitor createEnumVisitor(JavaType type) {
            return null;
        }

        @Override
        public OptionalVisitor createOptionalVisitor(JavaType type) {
            return null;
        }
    }
}
