package dratalix.phoenix6_00_1096.sql.index;

import dratalix.phoenix6_00_1096.sql.NameFactory;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.navigator.RowMatcher;
import dratalix.phoenix6_00_1096.sql.persist.RowWriter;

/**
 * An index on columns of an engine table.
 */
public interface Index {

    int getColumnCount();

    int[] getColumnIds();

    NameFactory.Identifier getName();

    NameFactory.Identifier getIdentifier();

    /** The rows whose index columns equal the key (all rows for a null key), in index order. */
    RowMatcher find(SessionContext session, RowWriter store, Object[] key);

    /** The rows whose index columns equal those of the given row. */
    RowMatcher search(SessionContext session, RowWriter store, Object[] row);
}
