/*
 * Builds column and parameter descriptions and moves them through a binary stream. Factories fill
 * a chosen set of the inherited arrays, then call aliasArrays so the short public fields point at
 * the same arrays. write sends the column count, a flag byte naming the arrays present, then per
 * column the name, the JDBC type and each present part in fixed order; read follows that order,
 * always fills jdbcTypes, and aliases at the end.
 */
package dratalix.phoenix6_00_1096.sql.result;

import java.io.IOException;

import dratalix.phoenix6_00_1096.sql.ColumnDescriptor;
import dratalix.phoenix6_00_1096.sql.rowio.BinaryRowInput;
import dratalix.phoenix6_00_1096.sql.rowio.BinaryRowOutput;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * Result or parameter description as the adapter and the statements build it. The short field
 * names share their arrays with the long ones of {@link ResultMeta}.
 */
public class ResultCallback extends ResultMeta {

    /**
     * These share the inherited arrays only after aliasArrays; assigning a new inherited array
     * later leaves the short field on the old one.
     */
    public String[] names;
    public ColumnType[] types;
    public byte[] nullable;
    public byte[] modes;

    ResultCallback(int count) {
        super(count);
    }

    void aliasArrays() {
        names = columnNames;
        types = columnDataTypes;
        nullable = parameterNullable;
        modes = parameterModes;
    }

    /** Parameter description of count parameters. */
    public static ResultCallback create(int count) {
        // Same as forParameters: names, types, modes and nullability, with no column descriptors.
        return forParameters(count);
    }

    public static ResultCallback forParameters(int count) {
        ResultCallback r = new ResultCallback(count);
        r.columnNames = new String[count];
        r.columnDataTypes = new ColumnType[count];
        r.parameterModes = new byte[count];
        r.parameterNullable = new byte[count];
        r.aliasArrays();
        return r;
    }

    public static ResultCallback forColumns(int count) {
        ResultCallback r = new ResultCallback(count);
        r.columnNames = new String[count];
        r.columnDataTypes = new ColumnType[count];
        // Column descriptions carry descriptors in place of parameter modes and nullability, so
        // write sends each column's origin.
        r.columnDescriptors = new ColumnDescriptor[count];
        r.aliasArrays();
        return r;
    }

    /**
     * Columns of the given types; colIndexes maps each column to its row position, which the
     * rows of this engine keep in column order.
     */
    public static ResultCallback of(ColumnType[] types, int[] colIndexes, int count, int extCount) {
        ResultCallback r = new ResultCallback(count);
        // The caller's array is kept without copying; names, descriptors and parameter arrays stay
        // null, so a frame carries types only.
        r.columnDataTypes = types;
        r.aliasArrays();
        return r;
    }

    public static ResultCallback withColumnCount(int count) {
        // Every array stays null; getSqlType then reports VARCHAR for each column and write sends
        // that code alone.
        return new ResultCallback(count);
    }

    /** Writes a description into a frame; -1 stands for none. */
    static void write(BinaryRowOutput out, ResultMeta meta) {
        if (meta == null) {
            out.writeInt(-1);
            return;
        }
        int n = meta.getColumnCount();
        out.writeInt(n);
        // Flag bits: 1 names, 2 descriptors, 4 types, 8 modes, 16 nullability; a forParameters
        // description gives 1 | 4 | 8 | 16 = 29.
        out.writeByte((meta.columnNames == null ? 0 : 1) | (meta.columnDescriptors == null ? 0 : 2)
                | (meta.columnDataTypes == null ? 0 : 4) | (meta.parameterModes == null ? 0 : 8)
                | (meta.parameterNullable == null ? 0 : 16));
        for (int i = 0; i < n; i++) {
            if (meta.columnNames != null)
                out.writeString(meta.columnNames[i]);
            // The JDBC type goes out for each column whatever the flags, and read stores it in
            // jdbcTypes, which getSqlType then prefers.
            out.writeInt(meta.getSqlType(i));
            if (meta.columnDescriptors != null) {
                ColumnDescriptor d = meta.columnDescriptors[i];
                out.writeString(d.catalogName);
                out.writeString(d.schemaName);
                out.writeString(d.tableName);
                out.writeString(d.columnName);
                out.writeByte(d.nullable ? 1 : 0);
            }
            if (meta.columnDataTypes != null) {
                // Each type in a present array must be non-null; its id is sent after precision
                // and scale so read can set it on the rebuilt type.
                ColumnType t = meta.columnDataTypes[i];
                out.writeInt(t.typeCode);
                out.writeLong(t.precision);
                out.writeInt(t.scale);
                out.writeInt(t.typeId);
            }
            if (meta.parameterModes != null)
                out.writeByte(meta.parameterModes[i]);
            if (meta.parameterNullable != null)
                out.writeByte(meta.parameterNullable[i]);
        }
    }

    /** Reads a description that {@link #write} wrote, or null. */
    static ResultCallback read(BinaryRowInput in) throws IOException {
        int n = in.readInt();
        if (n < 0)
            return null;
        int parts = in.readByte();
        ResultCallback meta = new ResultCallback(n);
        meta.columnNames = (parts & 1) == 0 ? null : new String[n];
        meta.jdbcTypes = new int[n];
        meta.columnDescriptors = (parts & 2) == 0 ? null : new ColumnDescriptor[n];
        meta.columnDataTypes = (parts & 4) == 0 ? null : new ColumnType[n];
        meta.parameterModes = (parts & 8) == 0 ? null : new byte[n];
        meta.parameterNullable = (parts & 16) == 0 ? null : new byte[n];
        for (int i = 0; i < n; i++) {
            if (meta.columnNames != null)
                meta.columnNames[i] = in.readString();
            meta.jdbcTypes[i] = in.readInt();
            if (meta.columnDescriptors != null) {
                meta.columnDescriptors[i] = new ColumnDescriptor(in.readString(), in.readString(),
                        in.readString(), in.readString());
                meta.columnDescriptors[i].setNullable(in.readByte() != 0);
            }
            if (meta.columnDataTypes != null) {
                int typeCode = in.readInt();
                long precision = in.readLong();
                int scale = in.readInt();
                meta.columnDataTypes[i] = new ColumnType(typeCode, precision, scale);
                meta.columnDataTypes[i].typeId = in.readInt();
                // A descriptor gets a type only when the type part was sent as well.
                if (meta.columnDescriptors != null)
                    meta.columnDescriptors[i].setType(meta.columnDataTypes[i]);
            }
            if (meta.parameterModes != null)
                meta.parameterModes[i] = in.readByte();
            if (meta.parameterNullable != null)
                meta.parameterNullable[i] = in.readByte();
        }
        // Points the short fields at the arrays just read, so callers using either set of names
        // see the same data.
        meta.aliasArrays();
        return meta;
    }
}
