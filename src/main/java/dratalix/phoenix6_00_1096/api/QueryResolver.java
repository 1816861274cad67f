package dratalix.phoenix6_00_1096.api;

import java.util.HashMap;
import java.util.Map;

import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.query.AndExpression;
import dratalix.phoenix6_00_1096.api.query.Binding;
import dratalix.phoenix6_00_1096.api.query.ColumnExpression;
import dratalix.phoenix6_00_1096.api.query.ComparisonExpression;
import dratalix.phoenix6_00_1096.api.query.Distinct;
import dratalix.phoenix6_00_1096.api.query.ExistsExpression;
import dratalix.phoenix6_00_1096.api.query.InExpression;
import dratalix.phoenix6_00_1096.api.query.Materialize;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;
import dratalix.phoenix6_00_1096.api.query.QueryVisitor;
import dratalix.phoenix6_00_1096.api.query.TypedOperation;
import dratalix.phoenix6_00_1096.api.query.Union;
import dratalix.phoenix6_00_1096.api.zephyr.EndpointSpec;

/**
 * Used to identify the endpoints associated with a query.
 * 
 *
 */
public abstract class QueryResolver extends QueryVisitor {
	
	/**
	 * Shared across all instances and calls, so resolveWith implementations must not modify it.
	 */
	private static final Map<String, String> emptyOverrides = new HashMap<String, String>();

	/**
	 * Resolve the first endpoint for a statement. Resolution is first
	 * attempted without overrides; if that fails, the default values of the
	 * table's columns are applied and resolution is retried.
	 * 
	 * @param session the {@link RestSession}
	 * @param statement the statement to parameterize
	 * @param urlValues the values bound to columns
	 * @param endpoints the currently matched endpoints
	 * @param strict whether to throw an exception if one is not found
	 * @return the new instance or null if none found
	 */
	public final EndpointSpec resolveFirst(RestSession session, QueryBlock statement, Map<ColumnMetadata, Object> urlValues, EndpointSpec[] endpoints, boolean strict) {
		EndpointSpec[] collection = resolveAll(session, statement, urlValues, endpoints, strict);
		// Both null and an empty result become null.
		return collection == null || collection.length == 0 ? null : collection[0];
	}

	public final EndpointSpec[] resolveAll(RestSession session, QueryBlock statement, Map<ColumnMetadata, Object> urls, EndpointSpec[] endpoints, boolean strict) {
		// first attempt without any overrides
		EndpointSpec[] collection = resolveWith(session, statement, urls, endpoints, emptyOverrides);
		// otherwise retry using the column default values
		if (collection == null || collection.length == 0) {
			// Column defaults are put into the map returned by getDefaultQueryOptions, keyed by
			// path string. Only non-null defaults are added, and a later column with the same path
			// overwrites an earlier one.
			Map map = session.getDefaultQueryOptions();
			for (ColumnMetadata column : statement.getColumns().getColumns()) {
				if (column.getDefaultValue() != null) {
					map.put(column.getPath().formatCompact(), column.getDefaultValue());
				}
			}
			collection = resolveWith(session, statement, urls, endpoints, map);
		}
		// if nothing found and required, throw an error
		if ((collection == null || collection.length == 0) && strict) {
			throw session.getExceptionFactory().endpointNotFound(statement.getColumns().getSpec(), endpoints);
		}
		return collection == null || collection.length == 0 ? null : collection;
	}


	/**
	 * Returns a reduced set of endpoint specs based on the provided statement 
	 * and query options.
	 * 
	 * @param session the current {@link RestSession}
	 * @param statement the nested {@link QueryBlock}
	 * @param endpoints the endpoints to reduce
	 * @return the reduced set
	 */
	protected abstract EndpointSpec[] resolveWith(RestSession session, QueryBlock statement, Map<ColumnMetadata, Object> urls, EndpointSpec[] endpoints, Map<String, String> map);



	// === Static Helper Methods

	/**
	 * Return whether the provided text contains a LIKE wildcard or escape
	 * character.
	 * 
	 * @param src the text to check
	 */
	protected static boolean containsWildcard(String src) {
		// A null src throws NullPointerException. Example: "a_b" returns true and "ab" returns
		// false.
		for (int i=0; i < src.length(); i++) {
			char c = src.charAt(i);
			if (c == '%' || c == '_' || c == '\\')
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The visitor callbacks do nothing by default; subclasses override the ones they need.
	 */
	@Override
	public void visit(AndExpression expr) {
		
	}

	@Override
	public void visit(Union union) {
		
	}

	@Override
	public void visit(ComparisonExpression expr) {
		
	}

	@Override
	public void visit(InExpression expr) {
		
	}

	@Override
	public void visit(Distinct distinct) {
		
	}

	@Override
	public void visit(ExistsExpression exists) {
		
	}

	@Override
	public void visit(Materialize materialize) {
		
	}

	@Override
	public void visit(Binding expr) {
		
	}

	@Override
	public void visit(ColumnExpression expr) {
		
	}

	@Override
	public void visit(TypedOperation expr) {
		
	}
	
}
