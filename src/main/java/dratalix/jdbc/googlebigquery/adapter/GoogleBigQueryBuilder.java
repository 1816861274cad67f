/*
 * Turns a query block into a BigQuery jobs request and records where each table and column value
 * sits in a response row. initialize collects every table and column from the block and its nested
 * queries. It gives each distinct backquoted SQL expression a 1-based select position, then builds
 * SELECT, FROM, ORDER BY, LIMIT and OFFSET. The SQL goes into a JSON body with maxResults and
 * standard SQL. Each column and table gets a MetaPath built from its position and its nesting in
 * lists and structs. The getters return only what initialize stored.
 */
package dratalix.jdbc.googlebigquery.adapter;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import com.fasterxml.jackson.databind.node.ObjectNode;
import dratalix.phoenix6_00_1096.api.ColumnMapping;
import dratalix.phoenix6_00_1096.api.Range;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.Table;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.ComplexField;
import dratalix.phoenix6_00_1096.api.metadata.ComplexKind;
import dratalix.phoenix6_00_1096.api.metadata.MetaField;
import dratalix.phoenix6_00_1096.api.metadata.MetaPath;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.api.query.ColumnSpec;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;

public class GoogleBigQueryBuilder extends ColumnMapping
{
  /**
   * Rows per page. It is wsfetchsize, or 1000000 when that is zero or negative, and the query
   * limit replaces it when a limit below Integer.MAX_VALUE is set; wsfetchsize 0 with LIMIT 50
   * gives 50.
   */
  private int pageSize;
  private String request;
  private Map<ColumnMetadata, MetaPath> columnMetaPaths;
  private Map<TableMeta, MetaPath> tableMetaPaths;

  public GoogleBigQueryBuilder(QueryBlock queryBlock, RestSession session)
  {
    super(queryBlock, session);
  }

  @Override
  protected void initialize(RestSession session)
  {
    TraceLogger2 logger = session.getLogger();
    Table tableSpec = (Table)this.query.getColumns().getSpec();
    this.pageSize = session.getConfigProperties().getInteger("wsfetchsize");
    if (this.pageSize <= 0)
      this.pageSize = 1000000;
    Range range = (Range)this.query.getRange();
    if ((range != null) && (range.getLimit() < 2147483647))
      this.pageSize = range.getLimit();
    String schemaName = tableSpec.getMetaPackage().getName();
    // The schema name must contain ':' or '.', because -1 would make substring(0, -1) throw.
    // "proj.ds" gives project "proj" and dataset "ds"; "a:b.c" gives "a" and "b.c".
    int separatorIndex = separator(schemaName);
    String projectName = schemaName.substring(0, separatorIndex);
    String datasetName = schemaName.substring(separatorIndex + 1);
    StringBuilder queryBuilder = new StringBuilder(1000);
    queryBuilder.append("SELECT ");
    this.columnMetaPaths = new HashMap<>();
    ColumnSpec orderBy = this.query.getExecutionPlan();
    int orderIndex = -1;
    boolean first = true;
    // Maps each backquoted SQL expression to its 1-based place in the select list. A struct or
    // list shared by several columns is selected once, and all of them reuse its number.
    Map<String, Integer> sequences = new HashMap<>();
    this.tableMetaPaths = new HashMap<>();
    Set<ColumnMetadata> columns = new LinkedHashSet<>();
    // Tables go in with null paths. The loop below only replaces values of keys already present,
    // which a HashMap does without a structural change, so putting while iterating keySet is
    // allowed.
    findTablesAndColumns(this.tableMetaPaths, columns, this.query);
    for (TableMeta tableMeta : this.tableMetaPaths.keySet())
    {
      ComplexField tableField = (ComplexField)tableMeta.getType().resolve(tableMeta.getSpec(), false);
      String qualifiedName = getQualifiedName(tableField);
      Integer sequence = sequences.get(qualifiedName);
      if ((!sequences.containsKey(qualifiedName)) && (sequence == null))
      {
        if (first)
          first = false;
        else
          queryBuilder.append(',');
        // A new position is one more than the count so far, so the third distinct expression gets
        // 3.
        sequence = sequences.size() + 1;
        sequences.put(qualifiedName, sequence);
        queryBuilder.append(qualifiedName);
      }
      this.tableMetaPaths.put(tableMeta, getQualifiedPath(sequence, tableField, "/Uv/L"));
    }

    for (ColumnMetadata column : columns)
    {
      AbstractField definition = column.getDefinition();
      String pathSuffix;
      if (column.hasBit16())
        pathSuffix = "/Uv/L/P";
      else
        pathSuffix = "/Uv/*";
      String qualifiedName = getQualifiedName(definition);
      Integer sequence = sequences.get(qualifiedName);
      // A column whose expression was already added by a table or an earlier column reuses that
      // position and adds nothing to the select list.
      if (sequence == null)
      {
        if (first)
          first = false;
        else
          queryBuilder.append(',');
        sequence = sequences.size() + 1;
        sequences.put(qualifiedName, sequence);
        queryBuilder.append(qualifiedName);
      }
      MetaPath columnPath = getQualifiedPath(sequence, definition, pathSuffix);
      this.columnMetaPaths.put(column, columnPath);
      // Keeps the select position of the ORDER BY column so the clause can refer to it by number.
      if ((orderBy != null) && (orderBy.getMetadata() == column))
        orderIndex = sequence;
      if (logger.isFineLoggable())
      {
        logger.startRecord();
        logger.addString("name", column.getName());
        logger.addValue("sequence", sequence);
        logger.addString("sql", qualifiedName);
        logger.addString("path", columnPath.formatCompact());
        logger.log(Level.FINE, "buildQuery");
      }
    }
    // Project and dataset are backquoted together and the table separately: schema "proj.ds" and
    // table "T" give FROM `proj.ds`.`T`.
    queryBuilder.append(" FROM `").append(projectName).append('.').append(datasetName).append("`.`").append(tableSpec.getName()).append('`');
    if (orderBy != null)
    {
      AbstractField orderField = orderBy.getMetadata().getDefinition();
      // Ordering is only applied when the column is not inside an array
      if (getParentArray(orderField, false) == null)
      {
        queryBuilder.append(" ORDER BY ");
        // A selected ordering column is sorted by its position number, any other by its qualified
        // name; isOuter adds DESC.
        if (orderIndex == -1)
          queryBuilder.append(getQualifiedName(orderField));
        else
          queryBuilder.append(orderIndex);
        if (orderBy.isOuter())
          queryBuilder.append(" DESC");
      }
    }
    if (range != null)
    {
      // LIMIT is written only for values from 1 to Integer.MAX_VALUE - 1, and OFFSET only when
      // positive, so a limit of MAX with offset 0 adds neither clause.
      if ((range.getLimit() > 0) && (range.getLimit() != 2147483647))
        queryBuilder.append(" LIMIT ").append(range.getLimit());
      if (range.getOffset() > 0)
        queryBuilder.append(" OFFSET ").append(range.getOffset());
    }
    ObjectNode requestNode = StringUtils.mapper.createObjectNode();
    requestNode.put("query", queryBuilder.toString());
    requestNode.put("maxResults", this.pageSize);
    requestNode.put("useLegacySql", false);
    if (logger.isFineLoggable())
    {
      MetaPath tablePath = getTableMetaPath(this.query.getColumns());
      logger.startRecord();
      if (tablePath != null)
        logger.addString("tablePath", tablePath.formatCompact());
      logger.addString("query", queryBuilder.toString());
      logger.addValue("maxResults", Integer.valueOf(this.pageSize));
      logger.log(Level.FINE, "buildQuery");
    }
    this.request = requestNode.toString();
  }

  // Index of the first ':' or '.' in the name, or -1 if there is none
  private int separator(String name)
  {
    int length = name.length();
    for (int index = 0; index < length; index++)
    {
      char c = name.charAt(index);
      if ((c == ':') || (c == '.'))
        return index;
    }
    return -1;
  }

  /**
   * Walks the block and its nested queries depth-first. Tables with a non-null type are added,
   * columns keep first-seen order in the LinkedHashSet, and repeats are skipped.
   */
  private void findTablesAndColumns(Map<TableMeta, MetaPath> tables, Set<ColumnMetadata> columns, QueryBlock queryBlock)
  {
    TableMeta tableMeta = queryBlock.getColumns();
    if (tableMeta.getType() != null)
      tables.put(tableMeta, null);
    for (ColumnMetadata column : queryBlock.columnList)
    {
      if (columns.contains(column)) {
        continue;
      }
      columns.add(column);
    }
    for (int i = 0; i < queryBlock.getNestedQueryCount(); i++)
      findTablesAndColumns(tables, columns, queryBlock.getNestedQuery(i));
  }

  private MetaPath getQualifiedPath(int sequence, MetaField field, String suffix)
  {
    if (getParentArray(field, true) == null)
      return MetaPath.parse("f/L" + sequence + suffix);
    StringBuilder pathBuilder = new StringBuilder(suffix);
    MetaField child = field;
    for (ComplexField parent = field.getParent(); parent != null; parent = parent.getParent())
    {
      if (parent.kind != ComplexKind.LIST)
      {
        for (int i = 0; i < parent.getMemberCount(); i++)
        {
          if (parent.getMemberAt(i) == child)
          {
            pathBuilder.insert(0, i + 1);
            pathBuilder.insert(0, "/Uv/Uf/L");
            break;
          }
        }
      }
      else
        pathBuilder.insert(0, "/Uv/L");
      child = parent;
    }
    pathBuilder.insert(0, sequence).insert(0, "f/L");
    return MetaPath.parse(pathBuilder);
  }

  // Returns the nearest enclosing list, or the outermost one when requested
  static MetaField getParentArray(MetaField field, boolean outermost)
  {
    // The field itself is only the starting value, so with outermost false any list ancestor still
    // wins over it; with outermost true the last list met while climbing is kept.
    MetaField array = field.isComplex() && ((ComplexField)field).kind == ComplexKind.LIST ? field : null;
    for (ComplexField parent = field.getParent(); parent != null; parent = parent.getParent())
    {
      if (parent.kind == ComplexKind.LIST)
      {
        array = parent;
        if (!outermost)
          return array;
      }
    }
    return array;
  }

  private String getQualifiedName(MetaField field)
  {
    // The name grows through named ancestors joined by dots, as in `a`.`b`. A list ancestor drops
    // everything below it, so a field under list `arr` yields `arr`. Anonymous parents are
    // skipped, and the result is null when that list and all its ancestors are anonymous.
    String qualifiedName = '`' + field.getName() + '`';
    for (MetaField parent = field.getParent(); parent != null; parent = parent.getParent())
    {
      if (parent.isComplex() && ((ComplexField)parent).kind == ComplexKind.LIST)
        qualifiedName = null;
      if (parent.isAnonymous())
        continue;
      String parentName = '`' + parent.getName() + '`';
      qualifiedName = qualifiedName == null ? parentName : parentName + '.' + qualifiedName;
    }
    return qualifiedName;
  }

  /**
   * These getters return null or 0 until initialize has run.
   */
  String getRequest()
  {
    return this.request;
  }

  MetaPath getTableMetaPath(TableMeta tableMeta)
  {
    return this.tableMetaPaths.get(tableMeta);
  }

  MetaPath getColumnMetaPath(ColumnMetadata column)
  {
    return this.columnMetaPaths.get(column);
  }

  int getPageSize()
  {
    return this.pageSize;
  }
}
