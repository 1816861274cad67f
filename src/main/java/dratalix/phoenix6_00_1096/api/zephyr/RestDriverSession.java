/*
 * Carries out the HTTP side of the REST driver. Each instance creates by reflection the protocol
 * object that matches the driver URL, then uses it to resolve the base URI, load tables, build
 * request bodies and paths, and read pages of rows. select pages through a query with GET requests
 * and hands the rows to the QueryTask. delete, update and insert check the table's permissions,
 * ask the protocol for a body or URL, and fall back to the table's configured paths. They then
 * send DELETE, PATCH or PUT, and POST or PUT requests through the RestSession. attachContext or
 * reauthenticate must run before detachContext for the protocol's onInit to be called on detach.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.ArrayList;
import java.util.logging.Level;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.Database;
import dratalix.phoenix6_00_1096.api.QueryTask;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.Session;
import dratalix.phoenix6_00_1096.api.SessionMarker;
import dratalix.phoenix6_00_1096.api.Marker2;
import dratalix.phoenix6_00_1096.api.core.ApiResponse;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.ResponseData;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.metadata.MetaObject;
import dratalix.phoenix6_00_1096.api.metadata.MetaPackage;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.zephyr.type.TypeConverter;

/**
 * Implements a connection to a resource server.
 */
public class RestDriverSession extends Session {
    private int maxRows;

    public int getMaxRows() {
        return this.maxRows;
    }

    /**
     * True if the current session is authenticated.
     */
    private final ZephyrErrors errorFactory;
    /**
     * Created once in the constructor; every request-building step below goes through it.
     */
    private DriverBase protocol;
    /**
     * Set by attachContext and reauthenticate after the base URI is resolved. detachContext calls
     * protocol.onInit only while it is set, so a second detach does not reach the protocol.
     */
    private boolean authenticated = false;
    /**
     * Shared empty marker returned by select and delete, which hand their results over through the
     * task or not at all.
     */
    private static final SessionMarker NO_RESULT = new SessionMarker() {
    };

    /**
     * Class constructor.
     *
     * @param session A session object.
     */
    public RestDriverSession(RestSession session) {
        super(session);
        // The error factory and properties must be assigned before the protocol is built, because
        // both are passed to its constructor.
        this.errorFactory = (ZephyrErrors) session.getErrorFactory();
        this.properties = session.getDefaultProperties();

        try {
            // The protocol class depends on the driver URL. If resolving or constructing it
            // throws, the exception is rethrown as the cause of an unchecked exception.
            Class<? extends DriverBase> clazz = (Class<? extends DriverBase>) MetaContext.findDriverClass(session.getDriver().getUrl());

            // The protocol class must declare a public constructor taking ZephyrDriver,
            // ZephyrErrors and ConnectionProperties, in that order, and getSettings() supplies the
            // driver settings.
            this.protocol = clazz.getConstructor(ZephyrDriver.class, ZephyrErrors.class, ConnectionProperties.class).newInstance(getSettings(), errorFactory, properties);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public DriverBase getProtocol() {
        return protocol;
    }

    public ZephyrDriver getSettings() {
        return (ZephyrDriver) super.getRegistry();
    }

    private final ConnectionProperties properties;

    public ZephyrErrors getErrorFactory() {
        return this.errorFactory;
    }

    @Override
    public void attachContext(RestSession session)
            throws ConversionException {
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.setOperation("authenticate");
            this.logger.addAttribute("zi", Long.toHexString(protocol.getInstanceId()));
            this.logger.log(Level.CONFIG, getClass().getName() + ".openRequest");
        }
        // If resolving the base URI throws, the flag keeps its previous value and the exception
        // reaches the caller.
        protocol.resolveBaseUri(session);
        this.authenticated = true;
    }

    public void reauthenticate(RestSession session)
            throws ConversionException {
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.setOperation("reauthenticate");
            this.logger.addAttribute("zi", Long.toHexString(protocol.getInstanceId()));
            this.logger.log(Level.CONFIG, getClass().getName() + ".reopenRequest");
        }
        protocol.reloadBaseUri(session);
        this.authenticated = true;
    }

    @Override
    public void detachContext(RestSession session)
            throws ConversionException {
        // The flag is cleared before logging and onInit, so the session counts as logged out even
        // if onInit throws.
        boolean cleared = this.authenticated;
        this.authenticated = false;

        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.setOperation("logout");
            this.logger.addAttribute("zi", Long.toHexString(protocol.getInstanceId()));
            this.logger.log(Level.CONFIG, getClass().getName() + ".closeRequest");
        }
        if (cleared) {
            protocol.onInit(session);
        }
    }

    public void populateSchema(RestSession session, MetaPackage item)
            throws ConversionException {
        Database schema = (Database) item;
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.setOperation("getTables");
            this.logger.addAttribute("zi", Long.toHexString(protocol.getInstanceId()));
            this.logger.log(Level.CONFIG, getClass().getName() + ".populateSchema");
        }

        // Tables are loaded, views are processed, and then excluded names are removed, so the
        // exclusions also apply to anything processViews adds.
        protocol.checkTables(session, schema);

        getSettings().processViews(protocol, schema, getLogger());

        // The session must be a RestConnection. The list is subtracttables plus, unless
        // showinternaltables is set, the driver's internal table names.
        String subtractTables = ((RestConnection) session).getSubtractTables();

        if (subtractTables != null) {
            // Names are split on commas without trimming, so a space after a comma stays part of
            // the name. A name missing from the schema is only logged as failed.
            String[] tableNamesToSubtract = subtractTables.split(",");
            for (String t : tableNamesToSubtract) {
                boolean subtracted = schema.removeEntry(t) != null;

                if (logger.isLoggable(Level.FINE)) {
                    this.logger.setOperation("getTables");
                    this.logger.addAttribute("zi", Long.toHexString(protocol.getInstanceId()));
                    this.logger.addAttribute("subtracttable", t);
                    this.logger.addAttribute("operation", subtracted ? "succeeded" : "failed");
                    this.logger.log(Level.CONFIG, getClass().getName() + ".populateSchema");
                }
            }
        }
    }

    public ProductVersion getBuildStatus(RestSession session)
            throws ConversionException {
        if (this.logger.isLoggable(Level.CONFIG)) {
            this.logger.setOperation("version");
            this.logger.addAttribute("zi", Long.toHexString(protocol.getInstanceId()));
            this.logger.log(Level.CONFIG, getClass().getName() + ".getBuildStatus");
        }

        return protocol.getSession(session);
    }

    @Override
    public SessionMarker select(RestSession session, Marker2 object) {
        QueryTask task = (QueryTask) object;

        // The task's source must be a PagedQuery.
        PagedQuery query = (PagedQuery) task.getSource();

        if (StringUtils.isEmpty(query.getSpec().getRows())) {
            // Without row endpoint information, the protocol's readTable supplies the rows and no
            // GET is built here.
            task.setRows(protocol.readTable(session, query, this.errorFactory, task));
            return NO_RESULT;
        }

        /* a follow-up page without paging support or without a next link has no rows */
        if (task.offset() > 0 && query.getSpec().getLevel() == 0) {
            task.setRows((ArrayList) null);
            return NO_RESULT;
        }
        if (task.offset() > 0 && query.getSpec().getPagingNextParam() != null && query.getNextLink() == null) {
            task.setRows((ArrayList) null);
            return NO_RESULT;
        }

        // PageState supplies the request URL through getCursor, and afterwards the rows, row count
        // and page index handed to the task.
        PageState pageState = new PageState(protocol, query, task);
        try {
            // onDispatch may cancel the page before any request is sent, and then the task
            // receives no rows.
            protocol.onDispatch(session, pageState);
            if (pageState.isCancelled()) {
                task.setRows((ArrayList) null);
                return NO_RESULT;
            }
            session.executeRequest(
                    new HttpGet(pageState.getCursor().toString()),
                    RequestType.SELECT, pageState, "SELECT");
            // onDispatchError runs with null after a successful request, and with the exception on
            // a ConversionException, which is then rethrown; other exception types bypass it.
            protocol.onDispatchError(session, pageState, null);
        } catch (ConversionException f) {
            protocol.onDispatchError(session, pageState, f);
            throw f;
        }
        if (pageState.isCancelled()) {
            /* indicate that the run ends here */
            task.setRowsAt(pageState.getRows(), 0, pageState.getPageIndex());
        } else {
            // Otherwise the page's own row count is passed along with its page index.
            task.setRowsAt(pageState.getRows(), pageState.getRowCount(), pageState.getPageIndex());
        }

        return NO_RESULT;
    }

    @Override
    public SessionMarker delete(RestSession session, Marker2 v3) {
        ColumnValues vals = (ColumnValues) v3;
        TableMetadata table = (TableMetadata) vals.table;

        if (!table.isCanDelete()) {
            // Tables that forbid deletes fail before any request is built.
            throw this.errorFactory.readOnlyError("The table " + table.getName() + " is marked read-only.");
        }

        ColumnMetadata[] columns = vals.columns;
        int keyIndex = vals.index;
        Object[] values = vals.values;
        ResponseData response = protocol.buildMerge((RestConnection) session, table, columns, keyIndex, values);

        String path;

        // A URL from buildMerge is used as it is, with no key appended.
        if (response != null && response.getUrl() != null) {
            path = response.getUrl();
        } else {
            // The path is the table's delete path, or else the URI of its last row endpoint, and
            // is prefixed with the protocol base URI.
            path = table.getDeletePath();
            if (path == null) {
                EndpointSpec[] specs = table.getRows();
                path = specs[specs.length - 1].uri();
            }
            path = protocol.getBaseUri() + path;

            // The key is only appended and never substituted, so any '{' left in the path makes
            // the delete fail as read-only.
            if (path.indexOf('{') > -1) {
                throw errorFactory.readOnlyError("The table " + table.getName()
                        + " has no suitable delete path.");
            } else {
                ZephyrColumn column = (ZephyrColumn) columns[keyIndex].getDefinition();
                TypeConverter converter = column.getZephyrType();
                // The key value is formatted by the key column's type converter and appended; for
                // example, base URI B, path /items and key 42 give B/items/42.
                String rowName = converter.formatValue(values[keyIndex], column, session).toString();
                path += '/' + rowName;
            }
        }

        session.executeRequest(new HttpDelete(path), RequestType.DELETE, null, session.getSqlContext().getStatement().getSql());
        return NO_RESULT;
    }

    @Override
    public SessionMarker update(RestSession session, Marker2 v3) {
        ColumnValues vals = (ColumnValues) v3;
        TableMetadata table = (TableMetadata) vals.table;

        if (!table.canUpdate()) {
            throw this.errorFactory.readOnlyError("The table " + table.getName()
                    + " is marked read-only.");
        }

        ColumnMetadata[] columns = vals.columns;
        int keyIndex = vals.index;
        Object[] values = vals.values;
        // buildUpdate must return a result, and its isSuccessful value becomes the returned
        // updated flag before any request is sent.
        ResponseData result = protocol.buildUpdate((RestConnection) session, table, columns, keyIndex, values);
        RowResult r_res = new RowResult();
        r_res.updated = result.isSuccessful();
        String path = result.getUrl();

        // Without a URL from the protocol, the path is built as in delete, including the '{' check
        // and the appended key.
        if (path == null) {
            path = table.getUpdatePath();
            if (path == null) {
                EndpointSpec[] specs = table.getRows();
                path = specs[specs.length - 1].uri();
            }
            path = protocol.getBaseUri() + path;

            if (path.indexOf('{') > -1) {
                throw this.errorFactory.readOnlyError("The table " + table.getName()
                        + " has no suitable update path.");
            }
            ZephyrColumn column = (ZephyrColumn) columns[keyIndex].getDefinition();
            TypeConverter converter = column.getZephyrType();
            String rowName = converter.formatValue(values[keyIndex], column, session).toString();
            path += '/' + rowName;
        }

        // The driver setting chooses PATCH or PUT, and the body is the protocol's content text in
        // StringUtils.ENTITY_ENCODING.
        HttpEntityEnclosingRequestBase request = getSettings().isPatchUpdate() ? new HttpPatch(path) : new HttpPut(path);
        request.setEntity(new StringEntity(result.getContent(), StringUtils.ENTITY_ENCODING));
        session.executeRequest(request, RequestType.UPDATE, null, session.getSqlContext().getStatement().getSql());

        return r_res;
    }

    @Override
    public SessionMarker insert(RestSession session, Marker2 v3) {
        ColumnValues vals = (ColumnValues) v3;

        TableMetadata table = (TableMetadata) vals.table;
        if (!table.isCanInsert()) {
            throw this.errorFactory.readOnlyError("The table " + table.getName()
                    + " is marked read-only.");
        }
        ColumnMetadata[] columns = vals.columns;
        int keyIndex = vals.index;
        Object[] values = vals.values;
        ResponseData result = protocol.buildInsert((RestConnection) session, (MetaObject) table, columns, keyIndex, values);
        RowResult r_res = new RowResult();
        r_res.updated = result.isSuccessful();
        String path = result.getUrl();
        // Unlike update and delete, no key is appended to an insert path.
        if (path == null) {
            path = table.getInsertPath();
            if (path == null) {
                EndpointSpec[] specs = table.getRows();
                path = specs[specs.length - 1].uri();
            }
            path = protocol.getBaseUri() + path;
            if (path.indexOf('{') > -1) {
                throw this.errorFactory.readOnlyError("The table " + table.getName()
                        + " has no suitable insert path.");
            }
        }
        // POST is used unless the driver asks for PUT inserts, and an entity prepared by the
        // protocol is preferred over its content text.
        HttpEntityEnclosingRequestBase request = getSettings().isPutInsert() ? new HttpPut(path) : new HttpPost(path);
        HttpEntity entity = result.getEntity();

        if (entity == null) {
            StringEntity body = new StringEntity(result.getContent(), StringUtils.ENTITY_ENCODING);

            request.setEntity(body);
        } else {
            request.setEntity(entity);
        }

        ApiResponse response = session.executeRequest(request, RequestType.INSERT, null, session.getSqlContext().getStatement().getSql());

        ZephyrColumn column = (ZephyrColumn) columns[keyIndex].getDefinition();
        TypeConverter converter = column.getZephyrType();
        // The new key comes from the protocol's location value, or else from the response JSON
        // field named after the key column, converted by the column's type converter. In the
        // second case, the response must carry that JSON field.
        Object rowKey = result.getLocation();
        if (rowKey == null) {
            rowKey = converter.toText(response.getJsonBody().get(column.getName()).asText(), (Object) column, (Object) session);
        }

        // The key is written back into the caller's row array, so the batch row receives the new
        // key.
        values[keyIndex] = rowKey;
        return r_res;
    }

    @Override
    public AbstractApiDriver getRegistry() {
        return getSettings();
    }

}
