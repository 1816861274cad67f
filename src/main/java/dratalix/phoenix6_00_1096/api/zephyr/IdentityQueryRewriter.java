/*
 * Chooses which endpoint paths serve a query by turning simple conditions in its filter into path
 * values. A single comparison or an AND of comparisons fills a column-to-value map, which each
 * row's expand receives in array order until one returns a result; filters of any other shape go
 * straight to the last row, which is also the fallback when nothing expands.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import dratalix.phoenix6_00_1096.api.QueryResolver;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.query.AndExpression;
import dratalix.phoenix6_00_1096.api.query.ComparisonExpression;
import dratalix.phoenix6_00_1096.api.query.Expression;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;

public class IdentityQueryRewriter extends QueryResolver {
  @Override
  protected EndpointSpec[] resolveWith(RestSession session, QueryBlock query, Map<ColumnMetadata, Object> parameters, EndpointSpec[] rows, Map<String, String> headers) {
    Map<ColumnMetadata, String[]> filter = new HashMap<ColumnMetadata, String[]>();
    Expression parent = query.getFilter();
    if(parent != null) {
      switch(parent.getOperator()) {
        // Operator codes 21 and 27 are the handled comparisons; only a child with operator code 34
        // is usable, and any other child makes the last row alone the answer.
        case 21:
        case 27:
          ComparisonExpression comp = (ComparisonExpression)parent;
          if(comp.getChild().getOperator() != 34)
            return new EndpointSpec[] {rows[rows.length - 1]};
          ColumnMetadata column = comp.getColumn();
          ZephyrColumn meta = (ZephyrColumn)column.getDefinition();
          Object val = comp.evaluate(session, meta.getDataType());

          //NULL values are currently not supported
          if(val == null)
            break;

          String str = meta.formatValue(val, session);

          //LIKE operator must have no wildcards
          if(parent.getOperator() != 27 || !containsWildcard(str)) {
            filter.put(column, new String[] {str});
            // Columns with a parameter name or a nonzero filterable flag also put the typed value
            // into the caller's parameters map, which is changed in place.
            if(meta.getParameterName() != null || meta.getFilterable() != 0)
              parameters.put(comp.getColumn(), val);
            parent.accept(this);
          }
          break;

        // For an AND, each operand goes through the same checks, skipping unusable ones rather
        // than stopping; lst records the accepted indexes, e.g. [0, 2] when operands 0 and 2
        // qualify, and only those are visited after the AND itself.
        case 28:
          List<Integer> lst = new LinkedList<Integer>();
          AndExpression and = (AndExpression)parent;
          for(int i = 0;i < and.getOperandCount();i++) {
            Expression child = and.getOperand(i);
            if(child.getOperator() == 21 || child.getOperator() == 27) {
              comp = (ComparisonExpression)child;
              if(comp.getChild().getOperator() == 34) {
                column = comp.getColumn();
                meta = (ZephyrColumn)column.getDefinition();
                val = comp.evaluate(session, meta.getDataType());
                if(val == null)
                  continue;
                str = meta.formatValue(val, session);
                if(child.getOperator() != 27 || !containsWildcard(str)) {
                  filter.put(column, new String[] {str});
                  if(meta.getParameterName() != null || meta.getFilterable() != 0)
                    parameters.put(comp.getColumn(), val);
                  lst.add(i);
                }
              }
            }
          }

          and.accept(this);

          //visit each operand that was turned into a path parameter
          for(Integer index : lst)
            and.getOperand(index).accept(this);
          break;

        default:
          return new EndpointSpec[] {rows[rows.length - 1]};
      }
    }

    for(EndpointSpec row : rows) {
      EndpointSpec[] buf = row.expand(session, query.getColumns(), filter, headers);
      if(buf != null)
        return buf;
    }

    //fall back to the last path unless it still has unresolved parameters
    if(rows[rows.length - 1].uri().indexOf('{') > -1)
      return null;

    // Reached only when the last row's URI has no '{' left; rows must be non-empty or the index
    // throws.
    return new EndpointSpec[] {rows[rows.length - 1]};
  }
}
