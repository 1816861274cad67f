/*
 * Holds result rows in the inherited row list and moves them as blocks or through a binary stream.
 * getBlock copies a slice into a new buffer with this session and description; write sends the row
 * count, then each row's length and values, and read rebuilds a session-less buffer from that same
 * layout.
 */
package dratalix.phoenix6_00_1096.sql.navigator;

import java.io.IOException;

import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.result.ResultMeta;
import dratalix.phoenix6_00_1096.sql.rowio.BinaryRowInput;
import dratalix.phoenix6_00_1096.sql.rowio.BinaryRowOutput;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;
import dratalix.phoenix6_00_1096.sql.types.BaseColumnType;

/**
 * The row buffer of a result that the engine fills.
 */
public class ResultBuffer extends RowList {

    protected final SessionContext session;

    public ResultBuffer(SessionContext session, ResultMeta meta) {
        super(meta);
        this.session = session;
    }

    public void addRow(Object[] row) {
        add(row);
    }

    /** Goes back before the first row. */
    public void reset() {
        beforeFirst();
    }

    public boolean hasRows(SessionContext session) {
        return !rows.isEmpty();
    }

    /** The rows from offset on, at most count of them (all when count is 0). */
    public ResultBuffer getBlock(int offset, int count) {
        ResultBuffer block = new ResultBuffer(session, meta);
        // With 10 rows, offset 4 and count 3, last is min(10, 7) = 7, giving rows 4 to 6; a count
        // of 0 or less runs to the end.
        int last = count <= 0 ? rows.size() : Math.min(rows.size(), offset + count);
        // A negative offset starts at row 0; an offset at or past last yields an empty block.
        for (int i = Math.max(offset, 0); i < last; i++)
            block.add(rows.get(i));
        return block;
    }

    private static BaseColumnType typeOf(ResultMeta meta, int column) {
        ColumnType[] types = meta == null ? null : meta.columnDataTypes;
        // Null when there is no description, no type array, or the column lies past its end; the
        // value is then written or read with a null type.
        return types == null || column >= types.length ? null : types[column];
    }

    public void write(BinaryRowOutput out, ResultMeta meta) {
        out.writeInt(rows.size());
        for (Object[] row : rows) {
            out.writeInt(row.length);
            for (int i = 0; i < row.length; i++)
                out.writeData(row[i], typeOf(meta, i));
        }
    }

    public static ResultBuffer read(BinaryRowInput in, ResultMeta meta) throws IOException {
        ResultBuffer buffer = new ResultBuffer(null, meta);
        int count = in.readInt();
        for (int r = 0; r < count; r++) {
            Object[] row = new Object[in.readInt()];
            for (int i = 0; i < row.length; i++)
                row[i] = in.readData(typeOf(meta, i));
            buffer.add(row);
        }
        return buffer;
    }
}
