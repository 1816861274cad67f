package dratalix.phoenix6_00_1096.sql;

import java.io.File;
import java.util.Collections;

import dratalix.phoenix6_00_1096.api.metadata.Entity;
import dratalix.phoenix6_00_1096.api.metadata.JoinMetadata;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.metadata.NativeMetaDatabase;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.sql.lib.FileAccess;
import dratalix.phoenix6_00_1096.sql.lib.ObjectIterator;
import dratalix.phoenix6_00_1096.sql.lib.SqlLibrary;
import dratalix.phoenix6_00_1096.sql.persist.HsqlProperties;

/**
 * One engine database: its properties, its files, its names and the adapter catalogue that its
 * sessions share. Built once per database path.
 */
public class SessionOptions {

    public final String name;
    public final HsqlProperties properties;
    public boolean validating = true;
    public final NameFactory names;
    public final NameFactory nameFactory;
    public final Ids ids = new Ids();
    /** the adapter catalogue; set when the database is opened */
    MetaContext metaContext;
    public final Catalog tableMetadata = new Catalog();
    public final Catalog metadataStore = tableMetadata;
    public final Catalog nameContext = tableMetadata;
    public final Catalog schemaManager = tableMetadata;
    public final Catalog nameResolver = tableMetadata;
    public final Catalog rootContext = tableMetadata;
    private final FileAccess fileAccess = new FileAccess();
    private int identifierCase;
    private final NameFactory.Identifier catalog;

    public SessionOptions(String name, HsqlProperties properties) {
        this.name = name;
        this.properties = properties;
        this.names = new NameFactory(this);
        this.nameFactory = names;
        this.catalog = names.newName("PUBLIC", false, 1);
    }

    /** Hands out the ids of indexes and other engine objects. */
    public static final class Ids {
        private long next;

        public synchronized long nextId() {
            return ++next;
        }
    }

    /**
     * The adapter catalogue seen from the engine: tables by name, schemas, the adapter metadata.
     */
    public final class Catalog {

        public TableMeta lookup(NameFactory.Identifier table) {
            return metaContext.getTable(table);
        }

        public Entity findEntity(String schema) {
            return metaContext.getEntityByName(schema);
        }

        public NameFactory.Identifier getDefaultSchema() {
            String schema = properties.getProperty("cloudschema");
            return schema == null ? null : names.newName(schema, true, 2);
        }

        public Catalog getConnection() {
            return this;
        }

        public NativeMetaDatabase getMetaData() {
            return metaContext.getJoinMetadata().getMetadata();
        }

        public NameFactory.Identifier resolve(NameFactory.Identifier table, NameFactory.Identifier column) {
            return names.createColumnOf(table, column.name, column.quoted);
        }

        /** The engine keeps no schema objects of its own; they all live in the adapter. */
        public ObjectIterator getObjectIterator(int type) {
            return new ObjectIterator(Collections.emptyIterator());
        }

        public CatalogEntry findObject(String name, String schema, int type) {
            return null;
        }
    }

    /** The current catalogue; its connection is the adapter's join metadata. */
    public final class Context {
        public JoinMetadata getConnection() {
            return metaContext.getJoinMetadata();
        }
    }

    public Context getCurrentContext() {
        return new Context();
    }

    public MetaContext getMetaContext() {
        return metaContext;
    }

    public FileAccess getFileAccess() {
        return fileAccess;
    }

    public void setIdentifierCase(int identifierCase) {
        this.identifierCase = identifierCase;
    }

    public int getUrlType() {
        String info = properties.getProperty("cloudpersistenceinfo");
        return info != null && info.length() > 0 ? DatabaseURLType.S_JDBC : DatabaseURLType.S_FILE;
    }

    public SqlLibrary getSqlLibrary() {
        return new SqlLibrary(name == null ? null : new File(name).getAbsoluteFile().getParentFile());
    }

    public NameFactory.Identifier getCatalog() {
        return catalog;
    }
}
