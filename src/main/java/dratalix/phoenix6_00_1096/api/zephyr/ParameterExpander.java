/*
 * Base for filter visitors that turn a query's filter expression into URI parameters. Subclasses
 * implement fillParameters, and expand calls it on the given URI.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.LinkedList;
import java.util.List;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ParameterizedUri;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.query.Expression;
import dratalix.phoenix6_00_1096.api.query.QueryVisitor;

public abstract class ParameterExpander extends QueryVisitor {
    
    @SuppressWarnings("unused")
	private static String footprint="$Revision$";
    
    protected final RestConnection context;

    public ParameterExpander(RestSession context) {
        this.context = (RestConnection)context;
    }
    
    public abstract void fillParameters(ParameterizedUri uri, Expression input) throws ConversionException;
    
    /**
     * Fills the parameters in place and returns that same URI as the only element of the list; the
     * request argument is not used here.
     */
    public List<ParameterizedUri> expand(ParameterizedUri uri, PagedQuery request, Expression input) throws ConversionException {
        List<ParameterizedUri> result = new LinkedList<ParameterizedUri>();
        fillParameters(uri, input);
        result.add(uri);
        return result;
    }
}
