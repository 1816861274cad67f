package dratalix.phoenix6_00_1096.sql;

import java.util.ArrayList;
import java.util.List;

import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.metadata.JoinMetadata;

/**
 * After native DDL, finds the schemas that the refreshed adapter catalogue added and, on finish,
 * routes them to the session's adapter connection.
 */
public class SchemaRefresher {

    private final List<String> added = new ArrayList<String>();
    private SessionContext session;

    public void refresh(SessionContext session, JoinMetadata newMeta, JoinMetadata oldMeta, boolean all) {
        this.session = session;
        for (int i = 0; i < newMeta.getSchemaCount(); i++) {
            String name = newMeta.getSchema(i).getName();
            if (all || session.adapter.getFieldByName(name) == null)
                added.add(name);
        }
    }

    public void finish() {
        if (session != null) {
            AbstractConnection connection = session.getConnection((String) null);
            for (String name : added)
                session.adapter.addField(connection, name);
        }
        added.clear();
        session = null;
    }
}
