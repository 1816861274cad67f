/*
 * Holds whether an update or insert was reported successful.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import dratalix.phoenix6_00_1096.api.SessionMarker;

public class RowResult implements SessionMarker {
    public boolean updated = false;
}
