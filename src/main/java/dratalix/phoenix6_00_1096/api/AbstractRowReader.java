/*
 * Turns nested rows into flat result rows for a paged cursor. The optional root path and each
 * column path are encoded byte paths. readValue walks them through rows, UDTs, tuples, sets, maps
 * and lists, keeping a stack of Level2 slots that hold the element and child index at each depth.
 * fetchRow gets rows from the subclass's loadNextRow, reads the root-path element into pending,
 * fills values column by column, then calls advance, which steps the innermost container with
 * elements left so one source row can yield several result rows. read applies the start offset and
 * row limit on top, and child readers share the current row through setRow.
 */
package dratalix.phoenix6_00_1096.api;

import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.data.Compound;
import dratalix.phoenix6_00_1096.api.data.Container;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.DataElementFactory;
import dratalix.phoenix6_00_1096.api.data.DataList;
import dratalix.phoenix6_00_1096.api.data.MapValue;
import dratalix.phoenix6_00_1096.api.data.RowValue;
import dratalix.phoenix6_00_1096.api.data.SetValue;
import dratalix.phoenix6_00_1096.api.data.TupleValue;
import dratalix.phoenix6_00_1096.api.data.UdtValue;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.ComplexTypeAction;
import dratalix.phoenix6_00_1096.api.metadata.MetaPath;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;
import dratalix.phoenix6_00_1096.api.io.ResultCursor;
import dratalix.phoenix6_00_1096.api.type.DataType;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

public abstract class AbstractRowReader extends PagedCursor {

    /**
     * Placeholders returned by defaultValue in unwind mode, indexed by the type ordinal read from
     * the path; index 0 and any ordinal outside the array give null.
     */
    private static final DataElement[] nullValues = {null, new UdtValue("NULL"), new UdtValue("NULL"), new TupleValue("NULL"), new SetValue("NULL"), new DataList("NULL"), new MapValue("NULL")};

    /**
     * Child readers; setRow hands each new row down to them so they all read from the same row.
     */
    protected AbstractRowReader[] children = null;

    /**
     * Current result row: one slot per query column plus one per entry of query.columnNames; a
     * null slot reads back as SQL null.
     */
    protected final DataElement[] values;

    /**
     * When true, fetchRow never loads rows itself; it walks whatever row was last made current
     * through setRow.
     */
    protected boolean flattened;
    private RowValue currentRow;
    /**
     * Encoded root path, or null when the root has no type path; together with flattened it
     * selects the fetchRow mode.
     */
    private byte[] pathBytes;
    /**
     * Depth at which the last non-alias readValue stopped; populateValues resumes column paths
     * from there.
     */
    private int savedLevel;

    private final boolean unwind;
    /**
     * When set after loadNextRow, fetchRow returns a result without reading any values and drops
     * currentRow.
     */
    protected boolean nullRow;
    /**
     * Element at the end of the root path for the current result row; null means the next one must
     * be looked up.
     */
    private DataElement pending;

    /**
     * One iteration slot per path depth, slot 0 being the row itself.
     */
    private Level2[] levels = null;
    /**
     * Depth of the slot readValue is working on; raised on each nested call and restored in its
     * finally block.
     */
    private int level;

    protected final ColumnMapping options;

    protected final TraceLogger2 logger;

    public AbstractRowReader(QueryBlock query, RestSession session, ColumnMapping options) {
        super(query, session);
        logger = session.logger;
        this.options = options;
        int numLevels = 0;
        TableMeta root = query.getColumns();
        MetaPath info = getRootInfo(root);
        unwind = root.getOptions() == ComplexTypeAction.UNWIND;
        if (info != null) {
            pathBytes = info.getBytes();
            numLevels = info.getNumLevels();
        } else
            pathBytes = null;
        // The slot stack must be deep enough for the longest path, so take the largest level count
        // over the root path and every column path; e.g. a root of 2 levels and a column of 3
        // gives 4 slots, one extra for the row in slot 0.
        int numColumns = getFieldCount();
        for (int i = 0; i < numColumns; i++) {
            info = getFieldInfo(this.query.getColumn(i));
            if (numLevels < info.getNumLevels())
                numLevels = info.getNumLevels();
        }
        levels = new Level2[numLevels + 1];
        for (int i = 0; i < levels.length; i++)
            levels[i] = new Level2();
        values = new DataElement[getFieldCount() + (null == query.columnNames ? 0 : query.columnNames.length)];
    }

    /**
     * Hook for the root path; returning null makes fetchRow use the mode without a root path.
     */
    protected MetaPath getRootInfo(TableMeta root) {return root.getType();}

    /**
     * Hook for a column's path; it is read both when sizing levels and on every populateValues.
     */
    protected MetaPath getFieldInfo(ColumnMetadata field) {return field.getPath();}

    public AbstractRowReader getChild(int index) throws ConversionException {return children[index];}

    @Override
    public int getFetchSize() {return children.length;}

    /**
     * Converts the stored element with the column's own conversion; conversion errors pass through
     * unchanged and any other exception is wrapped with code 9925.
     */
    @Override
    public Object getValue(int i) throws ConversionException {
        if (values[i] == null)
            return null;
        try {
            ColumnMetadata field = query.getColumn(i);
            return field.convertValue(context, values[i]);
        } catch (ConversionException ce) {
            throw ce;
        } catch (Exception e) {
            throw ErrorFactory.create(null, e, 9925);
        }
    }

    /**
     * Converts to the requested type rather than the column's, using the converter for dt's SQL
     * type with dt's precision and scale; dt must be a ColumnType, otherwise the failed cast is
     * wrapped as error 9925.
     */
    @Override
    public Object getValueAs(int col, DataType dt) throws ConversionException {
        DataElement de = values[col];
        if (de == null)
            return null;
        try {
            return DataType2.fromSqlType(dt.getSqlType()).getConverter().convert(context, null, de, ((ColumnType) dt).precision, ((ColumnType) dt).scale);
        } catch (ConversionException ce) {
            throw ce;
        } catch (Exception e) {
            throw ErrorFactory.create(null, e, 9925);
        }
    }

    /**
     * Reopens the reader and empties every level slot so iteration restarts at index 0.
     */
    public void rewind() {
        _closed = false;
        clearLevelsFrom(0);
    }

    private void clearLevelsFrom(int levelFrom) {
        for (int i = levelFrom; i < levels.length; i++)
            levels[i].clear();
    }

    /**
     * Missing values become typed placeholders only when the root is set to unwind; otherwise they
     * stay null.
     */
    private DataElement defaultValue(int ord) {return unwind && ord >= 0 && ord < nullValues.length ? nullValues[ord] : null;}

    /**
     * Consumes one path element per call, starting from parent or from the current row when parent
     * is null, and recurses into the child it finds. Each element carries the child's type
     * ordinal, preceded by a name for rows and UDTs or a field number for tuples, maps and lists.
     * Set and map elements, and list elements with field 0, are taken at the index held in the
     * current slot. When the path is used up, a non-alias read returns the element itself and
     * records savedLevel, while an alias read returns its text form.
     */
    protected DataElement readValue(byte[] path, int pos, DataElement parent, boolean alias) {
        Container con = null;
        DataElement val = null;
        int ord = -1;
        DataType2 dt;
        if (parent == null) {
            dt = DataType2.Row;
            parent = currentRow;
            // The row always occupies slot 0 without changing level, which is why the finally
            // block skips the decrement for rows.
            levels[0].setValue(parent);
        } else {
            dt = parent.getType();
            levels[++level].setValue(parent);
        }
        try {
            boolean fromCursor = false;
            if (dt == DataType2.UDT || dt == DataType2.Row) {
                if (pos == path.length) {
                    if (!alias) {
                        savedLevel = level;
                        return parent;
                    }
                    StringBuilder sb = ((Compound) parent).appendTo(new StringBuilder(), false);
                    // Once the whole compound is rendered as text its slot must not be iterated
                    // further, so that slot and deeper ones are reset when they hold this parent.
                    if (parent == levels[level].value)
                        clearLevelsFrom(level);
                    return DataElementFactory.INSTANCE.fromStringBuilder(sb);
                }
                String name = new String(MetaPath.readBytes(path, pos), StringUtils.CHARSET);
                pos += MetaPath.elementSize(path, pos);
                ord = MetaPath.readVarint(path, pos);
                pos += MetaPath.varintLength(path, pos);
                if (ord == 6 && name.equals("~"))
                    val = ((Compound) parent).getTildeElement();
                else
                    val = ((Compound) parent).getField(name);
            } else if (dt == DataType2.Tuple) {
                TupleValue to = (TupleValue) parent;
                if (pos == path.length) {
                    if (!alias) {
                        savedLevel = level;
                        return parent;
                    }
                    StringBuilder sb = to.appendTo(new StringBuilder(), false);
                    if (parent == levels[level].value)
                        clearLevelsFrom(level);
                    return DataElementFactory.INSTANCE.fromStringBuilder(sb);
                }
                int fieldNo = MetaPath.readVarint(path, pos);
                pos += MetaPath.varintLength(path, pos);
                ord = MetaPath.readVarint(path, pos);
                pos += MetaPath.varintLength(path, pos);
                // An empty tuple counts as a missing value.
                if (to.fieldCount() == 0)
                    return null;
                val = ((Compound) parent).getFieldAt(fieldNo);
            } else if (dt == DataType2.Set) {
                con = (Container) parent;
                if (pos == path.length) {
                    if (!alias) {
                        savedLevel = level;
                        // Empty sets, maps and lists count as missing, so a root path ending on
                        // one gives no result for that element.
                        if (con.size() == 0)
                            return null;
                        return parent;
                    }
                    StringBuilder sb = con.appendTo(new StringBuilder(), false);
                    if (parent == levels[level].value)
                        clearLevelsFrom(level);
                    return DataElementFactory.INSTANCE.fromStringBuilder(sb);
                }
                ord = MetaPath.readVarint(path, pos);
                pos += MetaPath.varintLength(path, pos);
                // The set element comes from the current slot's index, which advance moves
                // forward.
                val = ((Container) parent).get(levels[level].index);
            } else if (dt == DataType2.Map) {
                con = (Container) parent;
                if (pos == path.length) {
                    if (!alias) {
                        savedLevel = level;
                        if (con.size() == 0)
                            return null;
                        return parent;
                    }
                    StringBuilder sb = con.appendTo(new StringBuilder(), false);
                    if (parent == levels[level].value)
                        clearLevelsFrom(level);
                    return DataElementFactory.INSTANCE.fromStringBuilder(sb);
                }
                int fieldNo = MetaPath.readVarint(path, pos);
                pos += MetaPath.varintLength(path, pos);
                ord = MetaPath.readVarint(path, pos);
                pos += MetaPath.varintLength(path, pos);
                if (con.size() == 0)
                    return null;
                // Map entries are compounds and fieldNo picks one part of the entry at the current
                // index; a missing part resets the deeper slots, otherwise the actual type ordinal
                // replaces the one from the path.
                val = ((Compound) ((Container) parent).get(levels[level].index)).getFieldAt(fieldNo);
                if (val == null)
                    clearLevelsFrom(level + 1);
                else
                    ord = val.getType().ordinal();
            } else if (dt == DataType2.List) {
                con = (Container) parent;
                if (pos == path.length) {
                    if (!alias) {
                        savedLevel = level;
                        if (con.size() == 0)
                            return null;
                        return parent;
                    }
                    StringBuilder sb = con.appendTo(new StringBuilder(), false);
                    if (parent == levels[level].value)
                        clearLevelsFrom(level);
                    return DataElementFactory.INSTANCE.fromStringBuilder(sb);
                }
                int fieldNo = MetaPath.readVarint(path, pos);
                pos += MetaPath.varintLength(path, pos);
                ord = MetaPath.readVarint(path, pos);
                pos += MetaPath.varintLength(path, pos);
                // special case: positions
                if (ord == DataType2.positionOrdinal)
                    return DataElementFactory.INSTANCE.create(null, DataType2.Position, levels[level].index);
                if (con.size() == 0)
                    return null;
                // Field 0 iterates the list through the slot index; field n reads the fixed
                // element n-1 and marks the slot done so advance does not iterate it; e.g. field 3
                // reads element 2, and on a two-element list gives null.
                if (fieldNo == 0)
                    val = ((Container) parent).get(levels[level].index);
                else {
                    fromCursor = true;
                    levels[level].done = true;
                    fieldNo--;
                    if (fieldNo >= con.size())
                        return null;
                    val = con.get(fieldNo);
                }
            }
            // Empty containers are treated as missing values
            if (val != null && ord > DataType2.tupleAliasOrdinal && ord < DataType2.simpleOrdinal && !fromCursor) {
                if (val.getType() == DataType2.UDT)
                    val = ((UdtValue) val).unwrap();
                if (val.getType().isContainer() && ((Container) val).size() == 0) {
                    val = null;
                }
            }
            // Each leading '^' refers to the next outer level
            if (dt.getTypeChar() == 'c' && pos < path.length) {
                int varintSize = MetaPath.readVarint(path, pos);
                int i = 0;
                while (i <= varintSize && path[pos + i + 1] == '^')
                    i++;
                if (i > 0 && i <= level + 1) {
                    val = levels[level + 1 - i].value;
                    ord = val.getType().ordinal();
                }
            }
            // Next evaluate value
            if (val == null) {
                if (alias) {
                    return val;
                } else {
                    val = defaultValue(ord);
                    savedLevel = level;
                    return val;
                }
            } else if (ord >= DataType2.simpleOrdinal) {
                return val;
            } else if (ord == DataType2.variantOrdinal) {
                int valOrd = MetaPath.readVarint(path, pos);
                if (val.getType().ordinal() >= DataType2.simpleOrdinal && valOrd >= DataType2.simpleOrdinal) {
                    return val;
                } else {
                    if (val.getType().ordinal() == valOrd)
                        return readValue(path, pos + MetaPath.varintLength(path, pos), val, alias);
                    else
                        return defaultValue(valOrd);
                }
            } else
                return readValue(path, pos, val, alias);
        } finally {
            if (dt != DataType2.Row)
                --level;
        }
    }

    /**
     * Steps the deepest slot that still has elements, like an odometer: slots with count 0 are
     * skipped, and an exhausted slot is cleared with all deeper ones while the search moves
     * outward, dropping pending so the root path is read again. Example: outer list of 3 at index
     * 0, inner list of 2 at index 1: inner reaches 2 and is cleared, outer moves to 1, result
     * true.
     */
    private boolean advance() {
        for (int lev = levels.length - 1; lev >= 0; lev--) {
            int count = levels[lev].getCount();
            if (count > 0) {
                if (count > ++levels[lev].index)
                    return true;
                pending = null;
                clearLevelsFrom(lev);
            }
        }
        return false;
    }

    @Override
    public final boolean read() {
        if (_closed) {
            if (this.logger.isFinestLoggable()) {
                this.logger.beginEntry();
                this.logger.appendPair("status", "closed");
                this.logger.log(Level.FINEST, "read");
            }
            return false;
        }
        while (startOffset > 0) {
            if (!fetchRow()) {
                if (this.logger.isFinestLoggable()) {
                    this.logger.beginEntry();
                    this.logger.appendPair("status", "skipped");
                    this.logger.log(Level.FINEST, "read");
                }
                return false;
            }
            startOffset--;
        }
        if (rowsFetched < rowLimit) {
            if (fetchRow()) {
                rowsFetched++;
                if (this.logger.isFinestLoggable()) {
                    this.logger.beginEntry();
                    this.logger.appendField("row", rowsFetched);
                    this.logger.appendLabel("row");
                    int col = 0;
                    for (DataElement element : values)
                        this.logger.appendPair(element == null ? "" : element.getName(), String.valueOf(getValue(col++)));
                    this.logger.endEntry();
                    this.logger.log(Level.FINEST, "read");
                }
                return true;
            } else {
                if (this.logger.isFinestLoggable()) {
                    this.logger.beginEntry();
                    this.logger.appendPair("status", "not found");
                    this.logger.log(Level.FINEST, "read");
                }
                return false;
            }
        } else {
            _closed = true;
            if (this.logger.isFinestLoggable()) {
                this.logger.beginEntry();
                this.logger.appendPair("status", "closing");
                this.logger.log(Level.FINEST, "read");
            }
            return false;
        }
    }

    /**
     * Flattened readers walk the shared row, readers with a root path unwind it into one result
     * per root-path element, and the rest turn each loaded row into one result.
     */
    private boolean fetchRow() {
        if (_closed)
            return false;
        // Flattened rows
        if (flattened) {
            while (pending == null) {
                pending = readValue(pathBytes, 0, null, false);
                if (pending == null) {
                    // Continue to next row
                    if (!advance()) {
                        _closed = true;
                        return false;
                    }
                }
            }
            populateValues();
            // Advancing before returning lets the next call start on the following element; with
            // nothing left a flattened reader closes, as it cannot load rows itself.
            if (!advance())
                _closed = true;
            return true;
        }
        // Rows read along the root path
        if (pathBytes != null) {
            if (currentRow == null) {
                if (!loadNextRow()) {
                    _closed = true;
                    return false;
                }
            }
            // A null row gives a result without refilling values, and currentRow is dropped so the
            // next call loads a fresh row.
            if (nullRow) {
                currentRow = null;
                return true;
            }
            // Root-path reads that give nothing are skipped by advancing, and when a row's
            // elements run out the next row is loaded.
            while (pending == null) {
                pending = readValue(pathBytes, 0, null, false);
                if (pending == null) {
                    // Continue to next row
                    if (!advance()) {
                        currentRow = null;
                        if (!loadNextRow()) {
                            _closed = true;
                            return false;
                        }
                    }
                }
            }
            populateValues();
            fetchLimit++;
            // With no element left, currentRow is dropped so the next call loads a new row.
            if (!advance())
                currentRow = null;
            return true;
        }
        // Rows without a root path
        if (!loadNextRow()) {
            _closed = true;
            return false;
        }
        if (nullRow) {
            currentRow = null;
            return true;
        }
        return populateValues();
    }

    /**
     * Fills one slot per query column, letting echoed columns take a prepared or default value
     * before any data is read; always returns true.
     */
    private boolean populateValues() {
        int len = getFieldCount();
        // Explicit column values, if any were given
        Map<ColumnMetadata,Object> values2 = options == null || options.getValues() == null || options.getValues().isEmpty() ? null : options.getValues();
        if (flattened) {
            for (int i = 0; i < len; i++) {
                ColumnMetadata field = query.getColumn(i);
                MetaPath info = getFieldInfo(field);
                DataElement value = resolveValue(field, values2);
                if (value != null) {
                    values[i] = value;
                    continue;
                }
                // Root-relative columns restart at the row; the others resume from pending with
                // level set to savedLevel - 1, since readValue raises it on entry, and their path
                // is read from pathBytes.length, so it must begin with the root path's bytes.
                if (field.isRootRelative()) {
                    // Read from the row root
                    level = 0;
                    values[i] = readValue(info.getBytes(), 0, null, true);
                } else if (pending == null)
                    // Unwound rows with no elements
                    values[i] = null;
                else {
                    // Continue from the saved element
                    level = savedLevel - 1;
                    values[i] = readValue(info.getBytes(), pathBytes.length, pending, true);
                    // Back to the row depth for the next column.
                    level = 0;
                }
            }
        } else {
            for (int i = 0; i < len; i++) {
                ColumnMetadata field = query.getColumn(i);
                MetaPath info = getFieldInfo(field);
                DataElement value = resolveValue(field, values2);
                if (value != null) {
                    values[i] = value;
                    continue;
                }
                // Without flattening every column is read from the row root.
                DataElement de = readValue(info.getBytes(), 0, null, true);
                try {
                    values[i] = de;
                } catch (ArrayStoreException e) {
                    throw ErrorFactory.create(null, e, 9947,
                            new Object[] {de.getType().name(), field.getDataType().name(), field.getTable().getName() + '.' + field.getName()});
                }
            }
        }
        return true;
    }

    /**
     * Only columns whose definition is echoed get a value here: a non-null entry in the options
     * map wins, otherwise the definition's default text is parsed; null tells the caller to read
     * the value from data.
     */
    private DataElement resolveValue(ColumnMetadata field, Map<ColumnMetadata, Object> values2) {
        if (!((Column) field.getDefinition()).isEchoed())
            return null;
        // First check from the prepared values
        if (values2 != null) {
            Object v = values2.get(field);
            if (v != null)
                return DataElementFactory.INSTANCE.create(field.getDefinition().getName(), field.getDataType(), v);
        }
        // If no values specified then try to use the default
        String defaultValue = field.getDefinition().getDefaultValue();
        if (defaultValue != null)
            return DataElementFactory.INSTANCE.parse(field.getDefinition().getName(), defaultValue);
        return null;
    }

    /**
     * Creates an empty row, makes it current for this reader and every child, and returns it for
     * the caller to fill.
     */
    protected RowValue newRow() {
        setRow(new RowValue());
        return currentRow;
    }

    private void setRow(RowValue row) {
        currentRow = row;
        if (children != null)
            for (AbstractRowReader child : children)
                child.setRow(row);
    }

    /**
     * Must make the next source row current; returning false ends the data and closes the reader.
     */
    protected abstract boolean loadNextRow();

    @Override
    public ResultCursor openCursor(int index) {
        return getChild(index);
    }

    /**
     * Iteration state for one path depth: the element there, the index of its current child, and
     * whether it is pinned to one fixed list element.
     */
    static class Level2 {
        DataElement value;
        int index;
        boolean done;

        /**
         * Number of steps advance can take here: 1 when pinned, 0 when empty so advance skips it,
         * a container's size, or 1 for any other value.
         */
        int getCount() {
            if (done)
                return 1;
            if (value == null)
                return 0;
            int ord = value.getType().ordinal();
            // Container types report their element count
            if (ord > DataType2.tupleAliasOrdinal && ord < DataType2.simpleOrdinal)
                return ((Container) value).size();
            return 1;
        }

        /**
         * Adopts value only when the slot is empty, starting again at index 0, or when its name
         * equals the held value's; a differently named element leaves the slot and index
         * unchanged, so repeated reads during iteration keep their place.
         */
        void setValue(DataElement value) {
            if (this.value == null) {
                index = 0;
                this.value = value;
            }
            if (value != null && Objects.equals(value.getName(), this.value.getName()))
                this.value = value;
        }

        void clear() {
            value = null;
            index = 0;
            this.done = false;
        }
    }

}
