/*
 * Hands out bulk-load objects for a JDBC connection: getInstance checks the connection, then
 * either lets the connection create the object or throws an SQLException with SQL state HY000.
 */
package dratalix.jdbc.extensions;

import java.sql.Connection;
import java.sql.SQLException;

import dratalix.jdbc.base.BaseConnectionInternal;
import dratalix.jdbc.base6_00_000569.BaseMessages;

public final class DDBulkLoadFactory {

	static final String footprint =
			"$Revision: #1 $";

	public final static DDBulkLoad getInstance(Connection conn)
			throws SQLException {

		int messageCode = 0;

		if (conn == null) {
			messageCode = 6164;
		} else if (conn.isClosed())
			messageCode = 6166;
		else {
			if (!(conn instanceof BaseConnectionInternal))
				messageCode = 6165;
		}
		// Zero means every check passed, so the cast below cannot fail; conn.isClosed can itself
		// throw SQLException before any code is chosen.
		if (messageCode == 0) {
			return ((BaseConnectionInternal) conn).createBulkLoadObject();
		} else {
			BaseMessages sm = new BaseMessages();
			throw new SQLException(sm.getMessage(messageCode, null, false),
					"HY000");
		}

	}
}
