/*
 * Marker interface extending SqlNode that adds no members of its own.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.sql.SqlNode;

public interface Expression2 extends SqlNode
{

}
