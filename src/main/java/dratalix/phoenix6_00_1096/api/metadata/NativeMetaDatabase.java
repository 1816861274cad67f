/*
 * Abstract base for a metadata catalog that holds packages, option sets and a cache of table
 * fields, and reads and writes them as a "Native" XML document. Subclasses supply the per-index
 * column accessors, createPackage, the native version and database initialization. setUp fills the
 * table cache. isCompatible, through parseBody, loads option sets and packages from a stored
 * document. prepareForUse then runs collectItems and postInitialize on every package. The packages
 * array must be set by setPackages, addPackage or parsing before prepareForUse, write,
 * getPackageAt or getPackageCount, which all read it directly.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.PhoenixErrors;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.schematool.MappedSchema;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.sql.types.SqlTypeUtil;

public abstract class NativeMetaDatabase extends MetadataBase {

    static String footprint = "$Revision$";
    protected final MetaContext metaContext;
    protected final TraceLogger2 logger;
    private String nativeName;
    private MetaPackage[] packages;
    /**
     * Kept alongside the packages array by setPackages and addPackage, which add entries without
     * clearing it. On a duplicate name the later package wins here while the array keeps both.
     */
    private final HashMap<String, MetaPackage> packagesByName = new HashMap();
    /**
     * Format version: isCompatible rejects a document whose version attribute differs, and
     * writeNative writes the same value 11.
     */
    private static final int VERSION = 11;
    private final HashMap<String, OptionSet> optionSets = new HashMap();
    protected MetaPackage rootPackage;
    protected MetaObject metaFactory;
    /**
     * Null until setUp runs, so getTable must not be called before it.
     */
    protected HashMap<String, AbstractField> tablesByName;

    protected NativeMetaDatabase(MetaContext metaContext) {
        this.metaContext = metaContext;
        this.logger = this.metaContext.getLogger();
    }

    /**
     * Each item name from the subclass gets one field, created by the root package's factory
     * object; a repeated name replaces the earlier field.
     */
    public void setUp(RestSession session) {
        this.rootPackage = this.createPackage();
        this.metaFactory = this.rootPackage.createObject();
        this.tablesByName = new HashMap();
        int count = this.getItemCount();

        for (int i = 0; i < count; ++i) {
            String name = this.getItemName(i);
            AbstractField field = this.metaFactory.createField(this.metaFactory, name);
            this.tablesByName.put(name, field);
        }

    }

    /**
     * Creates and caches a field for a name setUp did not see, so repeated calls return the same
     * field.
     */
    AbstractField getTable(String tableName) {
        AbstractField table = this.tablesByName.get(tableName);
        if (table == null) {
            table = this.metaFactory.createField(this.metaFactory, tableName);
            this.tablesByName.put(tableName, table);
        }

        return table;
    }

    protected abstract MetaPackage createPackage();

    public OptionSet getOptionSet(String name) {
        return this.optionSets.get(name);
    }

    public void addOptionSet(OptionSet optionSet) {
        this.optionSets.put(optionSet.getName(), optionSet);
    }

    public MetaPackage findPackage(String name) {
        return this.packagesByName.get(name);
    }

    public void setNativeName(String nativeName) {
        this.nativeName = nativeName;
    }

    public String getNativeName() {
        return this.nativeName;
    }

    /**
     * An empty name counts as differing only when nativeName is non-empty by StringUtils.isEmpty;
     * otherwise it is a plain equals against nativeName.
     */
    public boolean differsFromNativeName(String name) {
        return StringUtils.isEmpty(name) ? !StringUtils.isEmpty(this.nativeName) : !name.equals(this.nativeName);
    }

    /**
     * Returns false when the format version or native version differs, and true after the whole
     * document has been parsed into this object. Parsing is therefore a side effect of a true
     * result. A missing nativeVersion reads as 0 and raises coded error 9547. The reader is closed
     * in finally on every path, including early returns.
     */
    public boolean isCompatible(InputStream stream, String sourceName) {
        XMLInputFactory xmlFactory = AbstractConnection.createXmlInputFactory();

        try {
            XMLStreamReader xmlReader = xmlFactory.createXMLStreamReader(stream, "UTF-8");

            try {
                // StAX event codes: 8 is END_DOCUMENT and 1 is START_ELEMENT. Only the root
                // element reaches this check, because parseBody consumes everything up to the
                // root's end tag.
                for (int next = xmlReader.next(); next != 8; next = xmlReader.next()) {
                    if (next == 1) {
                        requireStartElement(xmlReader, "Native");
                        int version = getIntAttribute(xmlReader, null, "version", 0);
                        int nativeVersion = getIntAttribute(xmlReader, null, "nativeVersion", 0);
                        if (nativeVersion == 0) {
                            throw PhoenixErrors.createCodedError(9547, new Object[]{sourceName, sourceName});
                        }

                        if (version != VERSION) {
                            return false;
                        }

                        if (this.getNativeVersion() != nativeVersion) {
                            return false;
                        }

                        this.parseBody(xmlReader);
                    }
                }

                return true;
            } finally {
                xmlReader.close();
            }
        } catch (XMLStreamException e) {
            throw ErrorFactory.wrap(e);
        }
    }

    /**
     * collectItems runs first so that a subclass can adjust the packages before each one is
     * post-initialized in array order.
     */
    public void prepareForUse(RestSession restSession, ArrayList<MappedSchema> schemas) {
        this.collectItems(schemas);
        int length = this.packages.length;

        for (int i = 0; i < length; ++i) {
            this.packages[i].postInitialize(restSession);
        }

    }

    /**
     * The subclass preamble is read before the loop, matching writePreamble, which is written
     * first. Options, subclass elements and Packages may then appear in any order. The loop ends
     * at event 2 (END_ELEMENT), the end tag of the enclosing Native element, because each child
     * parser consumes its own end tag.
     */
    public void parseBody(XMLStreamReader xmlReader) throws XMLStreamException {
        this.readPreamble(xmlReader);

        for (int event = xmlReader.next(); event != 2; event = xmlReader.next()) {
            if (event == 1) {
                if ("Options".equals(xmlReader.getLocalName())) {
                    this.parseOptions(xmlReader);
                } else if (!this.handleOtherElement(xmlReader)) {
                    // Any element that is neither Options nor claimed by handleOtherElement is
                    // checked as Packages.
                    requireStartElement(xmlReader, "Packages");
                    this.parsePackages(xmlReader);
                }
            }
        }
    }

    /**
     * No-op hook; overriding subclasses read what their writePreamble emitted.
     */
    protected void readPreamble(XMLStreamReader xmlReader) throws XMLStreamException {
    }

    /**
     * Returns true when a subclass has consumed the current element; the base class claims none.
     */
    protected boolean handleOtherElement(XMLStreamReader xmlReader) throws XMLStreamException {
        return false;
    }

    protected void parseOptions(XMLStreamReader xmlReader) throws XMLStreamException {
        for (int nextElement = xmlReader.next(); nextElement != 2; nextElement = xmlReader.next()) {
            if (nextElement == 1) {
                requireStartElement(xmlReader, "OptionSet");
                OptionSet optionSet = new OptionSet();
                optionSet.parse(xmlReader);
                // Keyed by the name field, while addOptionSet uses getName(); a repeated name
                // replaces the earlier set.
                this.optionSets.put(optionSet.name, optionSet);
            }
        }
    }

    /**
     * Each child must be a Package, parsed into a subclass package from createPackage. The
     * collected list replaces the packages array once the Packages end tag is reached.
     */
    protected void parsePackages(XMLStreamReader xmlReader) throws XMLStreamException {
        ArrayList<MetaPackage> selectedPackages = new ArrayList<>();

        for (int event = xmlReader.next(); event != 2; event = xmlReader.next()) {
            if (event == 1) {
                requireStartElement(xmlReader, "Package");
                MetaPackage selectedPackage = this.createPackage();
                selectedPackage.parse(xmlReader);
                selectedPackages.add(selectedPackage);
            }
        }

        this.setPackages(selectedPackages);
    }

    /**
     * The array is sized exactly to the list, so toArray fills it in place and keeps list order.
     */
    public final void setPackages(ArrayList<MetaPackage> selectedPackages) {
        MetaPackage[] selectedPackagesArray = new MetaPackage[selectedPackages.size()];
        this.packages = selectedPackagesArray;
        selectedPackages.toArray(this.packages);
        for(MetaPackage selectedPackage : this.packages) {
            this.packagesByName.put(selectedPackage.getName(), selectedPackage);
        }

    }

    /**
     * Grows the array by one and appends, so insertion order is kept. A null or empty array is
     * replaced by a one-element array.
     */
    public final void addPackage(MetaPackage metaPackage) {
        this.packagesByName.put(metaPackage.getName(), metaPackage);
        if (this.packages != null && this.packages.length != 0) {
            MetaPackage[] oldPackages = this.packages;
            this.packages = new MetaPackage[oldPackages.length + 1];
            System.arraycopy(oldPackages, 0, this.packages, 0, oldPackages.length);
            this.packages[oldPackages.length] = metaPackage;
        } else {
            this.packages = new MetaPackage[]{metaPackage};
        }

    }

    /**
     * Wraps the writer in XmlWriterWrapper before any output. It flushes and closes that writer,
     * and wraps XMLStreamException through ErrorFactory.
     */
    public void write(OutputStream stream) {
        try {
            XMLOutputFactory xmlOutputFactory = AbstractConnection.createXmlOutputFactory();
            XMLStreamWriter xmlStreamWriter = xmlOutputFactory.createXMLStreamWriter(stream, "UTF-8");
            xmlStreamWriter = new XmlWriterWrapper(xmlStreamWriter);
            xmlStreamWriter.writeStartDocument();
            if (this.logger.isFineLoggable()) {
                this.logger.beginMessage();
                this.logger.append(")|( Writing .native");
                this.logger.log(Level.FINE, "MetaDatabase");
            }

            this.writeNative(xmlStreamWriter);
            xmlStreamWriter.writeEndDocument();
            xmlStreamWriter.flush();
            xmlStreamWriter.close();
        } catch (XMLStreamException e) {
            throw ErrorFactory.wrap(e);
        }
    }

    /**
     * Writes the attributes that isCompatible checks, then the subclass preamble and extras. The
     * Options element appears only when at least one option set exists.
     */
    private void writeNative(XMLStreamWriter xmlWriter) throws XMLStreamException {
        xmlWriter.writeStartElement("Native");
        xmlWriter.writeNamespace(null, "http://datadirect.com/cloud/native");
        xmlWriter.writeAttribute("version", Integer.toString(11));
        xmlWriter.writeAttribute("nativeVersion", Integer.toString(this.getNativeVersion()));
        this.writePreamble(xmlWriter);
        this.writeExtras(xmlWriter);
        // prüft ob das optionSets HashMap leer ist
        if (!this.optionSets.isEmpty()) {
            xmlWriter.writeStartElement("Options");
            // HashMap iteration order, so the order of option sets in the output is not fixed.
            Iterator<OptionSet> iterator = this.optionSets.values().iterator();

            while (iterator.hasNext()) {
                OptionSet optionSet = iterator.next();
                optionSet.writeXml(xmlWriter);
            }

            xmlWriter.writeEndElement();
        }

        xmlWriter.writeStartElement("Packages");
        MetaPackage[] allPackages = this.packages;
        int count = allPackages.length;

        for (int i = 0; i < count; ++i) {
            MetaPackage metaPackage = allPackages[i];
            metaPackage.writeTo(xmlWriter);
        }

        // The first call closes Packages and the second closes Native.
        xmlWriter.writeEndElement();
        xmlWriter.writeEndElement();
    }

    protected void writePreamble(XMLStreamWriter xmlWriter) throws XMLStreamException {
    }

    protected void writeExtras(XMLStreamWriter xmlWriter) throws XMLStreamException {
    }

    public MetaPackage getPackageAt(int index) {
        return this.packages[index];
    }

    public int getPackageCount() {
        return this.packages.length;
    }

    public MetaPackage lookupPackage(String nameMetaPackage) {
        return this.packagesByName.get(nameMetaPackage);
    }

    protected void collectItems(ArrayList<MappedSchema> schemas) {
    }

    public boolean isValid() {
        return true;
    }

    public int getDefaultFlags() {
        return 0;
    }

    /**
     * Only modes 0 to 4 are accepted; any other value raises coded error 9087 naming REFRESH_MODE.
     */
    public void checkRefreshMode(int refreshMode) {
        switch (refreshMode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                throw PhoenixErrors.createCodedError(9087, new Object[]{"REFRESH_MODE"});
        }

    }

    public boolean accepts(TableMeta tableMeta) {
        return true;
    }

    public boolean supportsTransactions() {
        return true;
    }

    public boolean supportsBatching() {
        return true;
    }

    /**
     * Whether the service joins the tables of a query itself. The base service does not, so the
     * engine binds each joined table to the rows of its parent.
     */
    public boolean supportsJoins() {
        return false;
    }

    public boolean requiresCommit() {
        return false;
    }

    public abstract int getItemCount();

    public abstract String getItemName(int index);

    public abstract int getIndexCount();

    public abstract int getPrecision(int index);

    public abstract String getTypeName(int index);

    public abstract int getColumnType(int index);

    public abstract Integer getScale2(int index);

    public abstract Integer getRadix(int index);

    public abstract String getColumnLabel(int index);

    public abstract Boolean isCaseSensitive(int index);

    public abstract Boolean isSigned(int index);

    public abstract Boolean isReadOnly(int index);

    public abstract Boolean isWritable(int index);

    public abstract String getCatalogName(int index);

    public abstract Integer getDisplaySize(int index);

    public abstract Integer getNullability(int index);

    public abstract Integer getFetchSize(int index);

    public abstract Integer getRowIdLifetime(int index);

    public abstract String getSchemaName(int index);

    public abstract String getTableName(int index);

    public abstract Integer getTableId(AbstractField field);

    public abstract Integer getTableRank(AbstractField field);

    public abstract int getNativeVersion();

    public abstract String getRowIdColumnName();

    public abstract String getQuoteString();

    /**
     * The separator between a schema and a table name.
     */
    public abstract String getSchemaSeparator();

    /**
     * The build number of the driver that reads this catalog.
     */
    public String getDriverBuildNumber() {
        return this.metaContext.getDriver().getBuildNumber();
    }

    /**
     * The separator between a catalog and a schema name.
     */
    public String getCatalogSeparator() {
        return ".";
    }

    protected abstract void initializeDatabase(RestSession session);

    /**
     * Delegates to initializeDatabase; the flag is not read in this base version.
     */
    protected void startUp(RestSession session, boolean flag) {
        this.initializeDatabase(session);
    }

    public abstract String getDefaultCatalog();

    public abstract String getDefaultSchema();

    /**
     * Derives searchability from the SQL type code alone, so subclasses only need to supply
     * getColumnType.
     */
    public Integer getSearchability(int columnNumber) {
        int type = getColumnType(columnNumber);
        // searchable (3) or not searchable (0)
        return SqlTypeUtil.isSearchable(type) ?
                ValueFactory.valueOf(3)
                : ValueFactory.valueOf(0);
    }

    public boolean isAvailable() {
        return true;
    }

    public void finishInit(RestSession session) {
    }
}
