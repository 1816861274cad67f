package dratalix.phoenix6_00_1096.api.metadata;

/**
 * Enumeration to represent actions to perform on complex types. Each action
 * reports which kinds of complex type it can be applied to.
 */
public enum ComplexTypeAction
{
    /**
     * Applies to lists, maps, sets and user-defined types.
     */
    NORMALIZE
    {
        /**
         * Return true if the given kind of complex type can be normalized.
         * @param kind The complex kind to query.
         * @return True if the given kind of complex type can be normalized.
         */
        @Override
        protected boolean accepts(final ComplexKind kind)
        {
            // The four kinds accepted here must stay in line with the javadoc of this constant.
            switch(kind) {
            case LIST:
            case MAP:
            case SET:
            case UDT:
                return true;
            // Any kind not listed above, including kinds added to ComplexKind later, is rejected.
            default:
                return false;
            }
        }
    },
    /**
     * Applies to lists, user-defined types, tuples and variants.
     */
    FLATTEN
    {
        /**
         * Return true if the given kind of complex type can be flattened.
         * @param kind The complex kind to query.
         * @return True if the given kind of complex type can be flattened.
         */
        @Override
        protected boolean accepts(final ComplexKind kind)
        {
            switch(kind) {
            case LIST:
            case UDT:
            case TUPLE:
            case VARIANT:
                return true;
            default:
                return false;
            }
        }
    },
    /**
     * Applies to lists, maps and sets.
     */
    UNWIND
    {
        /**
         * Return true if the given kind of complex type can be unwound.
         * @param kind The complex kind to query.
         * @return True if the given kind of complex type can be unwound.
         */
        @Override
        protected boolean accepts(final ComplexKind kind)
        {
            // UNWIND accepts a subset of what NORMALIZE accepts; UDT is not included.
            switch(kind) {
            case LIST:
            case MAP:
            case SET:
                return true;
            default:
                return false;
            }
        }
    },
    /**
     * Accepts every kind of complex type.
     */
    JSONIFY
    {
        @Override
        protected boolean accepts(final ComplexKind kind)
        {
            return true;
        }
    },
    /**
     * Accepts no kind, so this action never applies to a complex type.
     */
    NATIVE
    {
        @Override
        protected boolean accepts(final ComplexKind kind)
        {
            return false;
        }
    }
    ;
    
    /**
     * Return true if this action can be applied to the given kind of complex type.
     * @param kind The complex kind to query.
     * @return True if this action can be applied to the given kind of complex type.
     */
    protected abstract boolean accepts(final ComplexKind kind);
}
