/*
 * Collects the filter terms for one table and works out which of them can bound a walk over a
 * chosen index. initialize seeds per-column start and end slots, and addCondition then ANDs every
 * later term into otherCondition, also extending or tightening the bounds when the term's column
 * is the next or last index column. reverseConditions swaps the bounds, buildQuery turns the start
 * term plus the remaining terms into one Expression, and rebind and collectDependencies walk the
 * held terms. Bounds can only be added after initialize, since conditionCount stays zero until
 * then.
 */
package dratalix.phoenix6_00_1096.sql;

import java.util.ArrayList;
import dratalix.phoenix6_00_1096.api.query.Expression;
import dratalix.phoenix6_00_1096.sql.error.SqlErrors;
import dratalix.phoenix6_00_1096.sql.index.Index;

public class ConditionIndexCursor {

  final BaseTable context;
  ColumnTerm[] startConditions;
  ColumnTerm[] endConditions;
  int[] startOpTypes;
  int[] endOpTypes;
  ColumnTerm endCondition;
  /**
   * Number of leading index columns that carry a bound; array slots at or past it are unused.
   */
  int conditionCount;
  Index index;
  final boolean ordered;
  ColumnTerm extraCondition;
  /**
   * AND of every non-null term given to addCondition, whether or not it also became an index
   * bound.
   */
  ColumnTerm otherCondition;
  ColumnTerm rangeCondition;
  /**
   * Op type of the newest start bound; only 40 or 47 lets the append methods add another column.
   */
  int opType;
  int endOpType;
  boolean hasNonIndexed;
  boolean swapped;
  boolean initialized;

  ConditionIndexCursor(BaseTable context, boolean ordered) {
    this.context = context;
    this.ordered = ordered;
  }

  /**
   * Copies only the table, ordering flag and accumulated terms, so no bounds can be added until
   * initialize runs on the copy.
   */
  ConditionIndexCursor(ConditionIndexCursor other) {
    this.context = other.context;
    this.ordered = other.ordered;
    this.otherCondition = other.otherCondition;
  }

  boolean hasStartConditions() {
    return conditionCount > 0;
  }

  boolean hasIndex() {
    return initialized;
  }

  /* Adds column term to try to use in building an index. */
  void addCondition(ColumnTerm condition) {
    if (condition  == null)
      return;
    if ((condition instanceof BooleanCondition) && ((BooleanCondition) condition).marked)
      rangeCondition = condition;

    otherCondition = BooleanCondition.and(otherCondition, condition);

    // Tested on the whole accumulated AND, and never reset in this class, so it stays true for
    // later calls.
    if (ColumnTerm.NON_INDEXED_TEST.test(otherCondition))
      hasNonIndexed = true;

    // The term is still kept in otherCondition when no bound can be placed: no index, an index
    // without columns, or no seed from initialize.
    if (index == null || index.getColumnCount() == 0 || conditionCount == 0) {
      return;
    }
    if (condition.resolveTable(context) == null) {
      return;
    }
    final int columnOrdinal = condition.getColumn().getColumnId();
    final int[] indexOrdinals = index.getColumnIds();
    switch (condition.getType()) {
    case 41:
    case 42:
    case 43:
      // At op type 48, a start-type term on the same last column replaces that slot's start, and
      // the displaced start is ANDed into otherCondition so it is still applied; a term on another
      // column is not placed.
      if (opType == 48) {
        if (indexOrdinals[conditionCount - 1] == columnOrdinal) {
          otherCondition = BooleanCondition.and(otherCondition,
              startConditions[conditionCount - 1]);
          startConditions[conditionCount - 1] = condition;
          opType = condition.opType;
          startOpTypes[conditionCount - 1] = condition.opType;
          // A type 42 term on a single-column bound also has its third argument ANDed into that
          // column's end slot.
          if (condition.getType() == 42) {
            if (conditionCount == 1)
              endConditions[conditionCount - 1] =
                  BooleanCondition.and(endConditions[conditionCount - 1],
                      condition.args[2]);
          }
        }
        break;
      }
      addStartCondition(condition);
      break;
    case 44:
    case 45:
      // After a start-type bound or op type 48, an end-type term fills the last column's end slot
      // only if the column matches and no end is set yet (end op type 74); after op type 40 or 47
      // it tries the next column instead.
      if (opType == 43 || opType == 41 ||
          opType == 42 || opType == 48) {
        if (endOpType == 74
            && indexOrdinals[conditionCount - 1] == columnOrdinal) {
          endConditions[conditionCount - 1] = condition;
          endCondition = BooleanCondition.and(endCondition, condition);
          endOpType = condition.opType;
          endOpTypes[conditionCount - 1] = condition.opType;
        }
      } else {
        addEndCondition(condition);
      }
      break;
    default:
      break;
    }
  }

  /**
   * Refuses, returning false, unless the previous bound had op type 40 or 47, a column remains,
   * and the term is on the next column; e.g. with index columns [3,5] and conditionCount 1 only a
   * column-5 term is taken.
   */
  private boolean addStartCondition(ColumnTerm condition) {
    if (opType != 40 && opType != 47)
      return false;
    if (conditionCount >= index.getColumnCount()) {
      return false;
    }
    if (index.getColumnIds()[conditionCount] != condition.getColumn().getColumnId()) {
      return false;
    }
    startConditions[conditionCount] = condition;
    opType = condition.opType;
    startOpTypes[conditionCount] = condition.opType;
    endOpType = 74;
    endOpTypes[conditionCount] = 74;
    conditionCount++;
    return true;
  }

  /**
   * Same refusals as addStartCondition; the start slot gets a term built from the column alone,
   * and op type 48 stops both append methods from adding further columns.
   */
  private boolean addEndCondition(ColumnTerm term) {
    if (opType != 40 && opType != 47)
      return false;
    if (conditionCount >= index.getColumnCount()) {
      return false;
    }
    if (index.getColumnIds()[conditionCount] != term.getColumn().getColumnId()) {
      return false;
    }
    ColumnTerm s = BooleanCondition.fromColumn(term.getColumn());
    startConditions[conditionCount] = s;
    endConditions[conditionCount] = term;
    endCondition = BooleanCondition.and(endCondition, term);
    opType = 48;
    startOpTypes[conditionCount] = 48;
    endOpType = term.opType;
    endOpTypes[conditionCount] = term.opType;
    conditionCount++;
    return true;
  }

  /**
   * Lays out the first len conditions according to the first one's op type and sets conditionCount
   * to len; conditions must be non-empty, and an unhandled op type raises runtime error 201.
   */
  public void initialize(ColumnTerm[] conditions, Index ix, int len) {
    int size = ix.getColumnCount();
    index = ix;
    startConditions = new ColumnTerm[size];
    endConditions = new ColumnTerm[size];
    startOpTypes = new int[size];
    endOpTypes = new int[size];
    opType = conditions[0].opType;
    startOpTypes[0] = conditions[0].opType;
    switch (opType) {
    case 40:
    case 47:
      startConditions = conditions;
      for (int i = 0; i < len; i++) {
        final ColumnTerm c = conditions[i];
        endConditions[i] = c;
        endCondition = BooleanCondition.and(endCondition, c);
        opType = c.opType;
        startOpTypes[i] = c.opType;
      }
      endOpType = opType;
      break;
    case 41:
    case 42:
    case 43:
    startConditions = conditions;
    // A type 42 first term supplies its third argument as the end bound; other start-type terms
    // leave the end open.
    if (conditions[0].getType() == 42) {
      endConditions[0] = endCondition = conditions[0].args[2];
    }
    endOpType = 74;
    endOpTypes[0] = 74;
    break;
    case 44:
    case 45:
    // An end-type first term gets a synthetic start built from its column and itself, stays as the
    // end bound, and leaves op type 48.
    final ColumnTerm column = conditions[0].getColumn();
    ColumnTerm tor = new BooleanCondition(47, column);
    ColumnTerm orTerm = new BooleanCondition(48, tor);
    tor = new BooleanCondition(49, orTerm, conditions[0]);
    startConditions[0] = tor;
    endConditions[0] = endCondition = conditions[0];
    endOpType = opType;
    endOpTypes[0] = opType;
    opType = 48;
    startOpTypes[0] = 48;
    break;
    case 48:
      startConditions = conditions;
      endOpType = 74;
      endOpTypes[0] = 74;
      break;
    default:
      SqlErrors.runtimeError(201, "RangeVariable");
    }
    conditionCount = len;
    initialized = true;
  }

  /* Swaps start and end conditions so the index is walked in the other direction. */
  public void reverseConditions() {
    // Swaps start and end slot by slot over the first conditionCount columns, rebuilds
    // endCondition from the former starts and takes the old end op type; op types 40 and 47 keep
    // their bounds.
    if (opType != 40 && opType != 47) {
      endCondition = null;
      for (int i = 0; i < conditionCount; i++) {
        ColumnTerm s = startConditions[i];
        startConditions[i] = endConditions[i];
        endConditions[i] = s;
        endCondition = BooleanCondition.and(endCondition, s);
      }
      opType = endOpType;
    }
    swapped = true;
  }

  Expression buildQuery(SessionContext session) {
    // The first start term is evaluated only when usable alone: op type 40, or a single-slot array
    // whose op type is 40 to 45 per isIndexable.
    Expression e = null;
    if (initialized && this.startConditions != null
        && (opType == 40 || (startConditions.length == 1 && isIndexable()))) {
      e = this.startConditions[0].evaluate(session, (CachedView) context, null);
    }
    Expression o = null;
    ColumnTerm other = otherCondition;
    // Skipped when it is the very same object as the first start term, so it is not evaluated
    // twice; context must be a CachedView or the cast fails.
    if (other != null && (null == startConditions || startConditions[0] != other)) {
      o = other.evaluate(session, (CachedView) context, null);
    }
    return Expression.and(e, o);
  }

  boolean isIndexable() {
    switch (opType) {
    case 40:
      return true;
    case 41:
    case 42:
    case 43:
    case 44:
    case 45:
      return true;
    default:
        return false;
    }
  }

  /**
   * index must be set, since its name is read unconditionally; each later line is indented by
   * blanks spaces.
   */
  String describe(SessionContext session, int blanks) {
    StringBuffer sb = new StringBuffer();
    StringBuffer temp = new StringBuffer(blanks);
    for (int i = 0; i < blanks; i++) temp.append(' ');
    sb.append("index=").append(index.getName().name).append("\n");
    if (hasStartConditions()) {
      if (conditionCount > 0) {
        sb.append(temp).append("start conditions=[");
        for (int i = 0; i < conditionCount; i++) {
          if (startConditions == null || startConditions[i] == null)
              continue;
          sb.append(startConditions[i].describe(session, blanks));
        }
        sb.append("]\n");
      }
      if (endCondition != null) {
        String s = endCondition.describe(session, blanks);
        sb.append(temp).append("end condition=[").append(s).append("]\n");
      }
    }
    if (otherCondition != null) {
      String s2 = otherCondition.describe(session, blanks);
      sb.append(temp).append("other condition=[").append(s2).append("]\n");
    }
    return sb.toString();
  }

  /**
   * Null slots and fields stay null; every other held term is replaced by its rebound copy.
   */
  public void rebind(BaseTable table, ColumnTerm[] defaultValues) {
    if (this.startConditions != null) {
      for (int i = 0; i < this.startConditions.length; i++) {
        if (this.startConditions[i] != null) {
          this.startConditions[i] = this.startConditions[i].rebind(table, defaultValues);
        }
      }
    }
    if (this.endConditions != null) {
      for (int i = 0; i < this.endConditions.length; i++) {
        if (this.endConditions[i] != null) {
          this.endConditions[i] = this.endConditions[i].rebind(table, defaultValues);
        }
      }
    }
    if (this.endCondition != null) {
      this.endCondition = this.endCondition.rebind(table, defaultValues);
    }
    if (this.extraCondition != null) {
      this.extraCondition = this.extraCondition.rebind(table, defaultValues);
    }
    if (this.otherCondition != null) {
      this.otherCondition = this.otherCondition.rebind(table, defaultValues);
    }
    if (this.rangeCondition != null) {
      this.rangeCondition = this.rangeCondition.rebind(table, defaultValues);
    }
  }

  /**
   * Start terms are not visited, only otherCondition and endCondition.
   */
  public void collectDependencies(SessionContext session,
      ArrayList<JoinCandidate> dependencies, BaseTable table) {
    if (null != otherCondition) {
      otherCondition.collectDependencies(session, dependencies, table);
    }
    if (null != endCondition) {
      endCondition.collectDependencies(session, dependencies, table);
    }
  }
}
