/*
 * Writes a data model as DITA documentation: one map file plus one concept topic per table, inside
 * a "model" directory under a directory named after the model's context. export first builds a
 * column reference map from the model's associations. It then walks every schema to record each
 * table's nearest parent table and to sort tables by schema, then name. Finally it writes the map
 * and, in the same loop, each topic through writeConceptTopic. Tags go through the static
 * openTag/closeTag/writeElement helpers, and closeTag checks one static stack of open tags, so
 * opens and closes must nest in strict reverse order.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import dratalix.phoenix6_00_1096.api.FileTable;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.zephyr.EndpointSpec;

@SuppressWarnings("boxing")
class DitaModelExporter
    {
    static final boolean DEBUG_FLAG = false;

    /** Text to force line breaks on long, continuous text (e.g., file names) */
    static final String ZERO_WIDTH_SPACE = "&#8203;";
    /**
     * Entities that appendEscaped writes in place of '<', '>' and '&' in cell text.
     */
    static final String LT_ENTITY = "&lt;";
    static final String GT_ENTITY = "&gt;";
    static final String AMP_ENTITY = "&amp;";
    /**
     * Platform line separator, used between written elements; appendEscaped instead works with
     * '\n' inside cell text.
     */
    static final String NEWLINE = System.getProperty("line.separator");

    /** Each table mapped to its parent table (or null) */
    private Map<TableMeta, TableMeta> foreignKeys    = new HashMap<TableMeta, TableMeta>();
    /** Tables by schema name, then by table name */
    private Map<String, TreeMap<String, TableMeta>> tablesBySchema = new TreeMap<String, TreeMap<String, TableMeta>>();
    /**
     * Scratch buffer that describeColumn resets with setLength(0) before each cell, so text taken
     * from it must be copied out with toString before the next describeColumn call.
     */
    private StringBuilder buffer = new StringBuilder();
    /** Stack of currently open tags, checked when closing */
    private static final Deque<String> openTags = new LinkedList<String>();

    /**
     * Returns the map file name followed by each topic file name, separated by '\n', or an empty
     * string when the target directory cannot be made. tablesBySchema and foreignKeys are instance
     * fields that are never cleared here, so a second call on the same instance also writes the
     * tables gathered by the first.
     */
    String export(File prefixDir, MetaContext model, String modelPrefix)
        throws IOException
        {
        StringBuilder dirBuf = new StringBuilder();
        StringBuilder mapBuf = new StringBuilder();

        //  Get the root directory
        String context = model.getMetaMapInfo().getName();
        File dir = new File(new File(prefixDir, context), "model");
        // The result of mkdirs is not read; the isDirectory test below catches both a failed
        // mkdirs and a plain file already at that path.
        if( dir.exists() == false )
            dir.mkdirs();
        if( dir.isDirectory() == false )
            return "";

        // Built once, before any topic is written, and handed down to describeColumn so each
        // column can show the column it references.
        Map<ColumnKey, ColumnKey> refs = buildReferenceMap( model );

        //  Load the map of
        //    Tables --> parent tables
        //    Schemas --> Tables
        for( int i = 0; i < model.getSchemaCount(); i++ )
            {
            Entity schema = model.getEntityAt(i);

            // These two schema names are skipped by exact, case-sensitive match.
            if( "INFORMATION_SCHEMA".equals(schema.getName()) || "SCHEMA_LOBS".equals(schema.getName()) )
                continue;

            // Find valid tables under each schema
            Map<FieldContainer, TableMeta> fieldMap = new HashMap<FieldContainer, TableMeta>();
            // First pass: index every documented table of this schema by its mapping container, or
            // by its spec when it has no mapping. The whole pass finishes before the parent walk
            // below, so a parent is found no matter where it sits in the table order.
            for( TableMeta table : schema.getTables() )
                {
                // Check for the _CONFIGURATION table, which we don't document
                if( schema.isDefault() && table.getName().equals("_CONFIGURATION") )
                    continue;

                // Map the table's field container to the table
                fieldMap.put( (table.getMapping() == null) ? table.getSpec() : table.getMapping(), table );
                }

            // Second pass: same _CONFIGURATION filter as above, so the sorted maps and foreignKeys
            // hold exactly the tables indexed in fieldMap.
            for( TableMeta table : schema.getTables() )
                {
                if( schema.isDefault() && table.getName().equals("_CONFIGURATION") )
                    continue;

                // Load tables organized by schema (and then by name)
                TreeMap<String, TableMeta> tables = tablesBySchema.get( schema.getName() );
                if( tables == null )
                    {
                    tables = new TreeMap<String, TableMeta>();
                    tablesBySchema.put( schema.getName(), tables );
                    }
                tables.put( table.getName(), table );

                // Get the mapping container
                FieldContainer parent = table.getMapping();
                // A table with no mapping container is recorded with a null parent, so
                // foreignKeys.get later returns null for it as well.
                if( parent == null )
                    this.foreignKeys.put( table, null );
                else
                    {
                    // Walk up to the nearest parent that maps to a table
                    parent = parent.getContainer();
                    // The walk starts at the mapping's container, not at the mapping itself, which
                    // is this table's own key. For example, if the container C1 is not in fieldMap
                    // but its container C2 is, C2's table becomes the parent. Because fieldMap is
                    // rebuilt per schema, parents are only found inside the same schema.
                    while( parent != null && fieldMap.containsKey( parent ) == false )
                        parent = parent.getContainer();

                    // Null when the walk runs off the top of the container chain without meeting a
                    // table.
                    TableMeta parentTable = parent == null ? null : fieldMap.get( parent );
                    this.foreignKeys.put( table, parentTable );
                    }
                }
            }

        //  Create the topic map
        String mapName = dirBuf.append("model-").append(sanitizeName(context)).append(".ditamap").toString();
        // mapBuf becomes the return value; dirBuf is reset and reused for each topic file name
        // below.
        mapBuf.append( mapName );
        // try-with-resources closes the map file even when a topic write or closeTag throws.
        try (PrintWriter map = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, mapName)), StandardCharsets.UTF_8)))
            {
            // Write the xml doc
            map.append( "<?xml version='1.0' encoding='UTF-8'?>" ).append( NEWLINE );
            map.append( "<!DOCTYPE map PUBLIC '-//IXIA//DTD IXIA DITA Map//EN' '../../system/dtd/ixia/IxiaMap.dtd'>" ).append( NEWLINE );
            // The id uses the sanitized context, so it holds only lowercase letters and digits.
            openTag( map, "map", new Object[] {"id","model_"+sanitizeName(context), "xml:lang","en-us"} ).append( NEWLINE );
            writeElement( map, "title", modelPrefix + " Model" ).append( NEWLINE );
            openTag( map, "topicmeta" );
            // A null value makes writeElement self-close resourceid, so no closeTag is needed for
            // it.
            writeElement( map, "resourceid", null, new Object[] { "appname","pdf.output.filename", "id",sanitizeName(context)+"-data-model.pdf" } );
            closeTag( map, "topicmeta" ).append( NEWLINE );

            // Create all the topic references
            for( Map.Entry<String, TreeMap<String,TableMeta>> schema : tablesBySchema.entrySet() )
                {
                for( Map.Entry<String,TableMeta> table : schema.getValue().entrySet() )
                    {
                    // Write the topic file
                    dirBuf.setLength( 0 );
                    dirBuf.append( "model-" ).append( sanitizeName(context) );

                    // The schema part is added when the schema name differs from the context
                    // ignoring case, or when there is more than one schema. For example, context
                    // "Sales", sole schema "SALES" and table "Customer_Order" give
                    // "model-sales-customerorder.xml"; with a second schema the same table gives
                    // "model-sales-sales-customerorder.xml".
                    if( context.equalsIgnoreCase( schema.getKey() ) == false || tablesBySchema.size() > 1 )
                        dirBuf.append( '-' ).append( sanitizeName(schema.getKey()) );

                    dirBuf.append( '-' ).append( sanitizeName(table.getKey()) ).append( ".xml" );
                    // The topicref keys attribute is this name minus its four-character ".xml"
                    // suffix.
                    String filename = dirBuf.toString();

                    // Write the topic ref
                    writeElement( map, "topicref", null, new Object[] { "href",filename, "keys",filename.substring(0, filename.length() - 4) } ).append( NEWLINE );

                    // Update the return value (list of files written)
                    mapBuf.append( '\n' ).append( filename );
                    // Each topic file is opened, fully written and closed before the next table,
                    // while the map file stays open around the whole loop.
                    try (PrintWriter topic = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, filename)), StandardCharsets.UTF_8)))
                        {
                        // The parent looked up here is the table resolved by the container walk
                        // above, or null.
                        this.writeConceptTopic( topic, refs, schema.getKey(), tablesBySchema.size() > 1, table.getKey(),
                                                table.getValue(), foreignKeys.get(table.getValue()) );
                        }
                    }
                }

            // Close the map
            closeTag( map, "map" );
            }

        // Return the list of files generated
        return mapBuf.toString();
        }

    /** Keeps only digits and letters, with letters lower-cased */
    private static String sanitizeName(String src)
        {
        // dst is sized for the worst case where every character is kept; only its first ofs slots
        // are used.
        char[] dst = new char[src.length()];

        int  ofs = 0;
        for( int i = 0; i < src.length(); i++ )
            {
            char c = src.charAt(i);
            // Only ASCII letters and digits pass; underscores, spaces, punctuation and non-ASCII
            // letters are dropped, so "Sales_Order 2" becomes "salesorder2".
            if( (c >= '0' && c <= '9' ) || (c >= 'a' && c <= 'z')  )
                dst[ofs++] = c;
            else
            if( (c >= 'A' && c <= 'Z'))
                dst[ofs++] = (char)(c-'A'+'a');
            }

        return( new String(dst,0,ofs) );
        }

    /**
     * Writes one concept topic in this order: title, a prolog with an empty keywords element, an
     * Endpoint section for file tables, a Parent Table section when a parent exists, then the
     * Columns section with its table. Every openTag here is matched by a closeTag in reverse
     * order, which closeTag enforces.
     */
    private void writeConceptTopic( PrintWriter topic, Map<ColumnKey, ColumnKey> refs, String schemaName,
                                    boolean multiSchema, String tableName, TableMeta table, TableMeta parent )
        throws IOException
        {
        // Shared suffix of the concept id ("mc_") and the table id ("mt_"), for example schema
        // "dbo" and table "Order_Line" give "dbo_orderline".
        String key = sanitizeName(schemaName) + '_' + sanitizeName(tableName);

        // Write the xml doc
        topic.append( "<?xml version='1.0' encoding='UTF-8'?>" ).append( DitaModelExporter.NEWLINE );
        topic.append( "<!DOCTYPE concept PUBLIC '-//IXIA//DTD IXIA DITA Composite//EN' '../../system/dtd/ixia/IxiaDitabase.dtd'>" ).append( DitaModelExporter.NEWLINE );
        DitaModelExporter.openTag( topic, "concept", new Object[] { "id","mc_" + key, "xml:lang","en-us" } ).append( DitaModelExporter.NEWLINE );

        //  Write the title, such as "Customer" or "Sales.Customer"
        if( multiSchema )
            DitaModelExporter.writeElement( topic, "title", schemaName + '.' + tableName ).append( DitaModelExporter.NEWLINE );
        else
            DitaModelExporter.writeElement( topic, "title", tableName ).append( DitaModelExporter.NEWLINE );

        DitaModelExporter.openTag( topic, "prolog" );
        DitaModelExporter.openTag( topic, "metadata" );
        // openBareTag writes a self-closed element and does not push onto the tag stack, so no
        // closeTag follows it.
        DitaModelExporter.openBareTag( topic, "keywords" );
        DitaModelExporter.closeTag( topic, "metadata" );
        DitaModelExporter.closeTag( topic, "prolog" ).append( DitaModelExporter.NEWLINE );

        //  Write the body
        DitaModelExporter.openTag( topic, "conbody" ).append( DitaModelExporter.NEWLINE );

        // The endpoint section is only written for FileTable specs with at least one row, and it
        // uses the last row.
        if( table.getSpec() instanceof FileTable )
            {
            FileTable ft = (FileTable)table.getSpec();
            if( StringUtils.isEmpty( ft.getRows() ) == false )
                {
                DitaModelExporter.openTag( topic, "section" ).append( DitaModelExporter.NEWLINE );
                DitaModelExporter.writeElement( topic, "title", "Endpoint" ).append( DitaModelExporter.NEWLINE );
                DitaModelExporter.openTag( topic, "p" );
                DitaModelExporter.openTag( topic, "filepath" );
                EndpointSpec spec = ft.getRows()[ft.getRows().length -1];
                String path = StringUtils.substringUpTo( spec.uri().replace("/*}", "}"), 0, '?');
                // Paths not starting with "http:", "https:" or "res:" get a hostname placeholder
                // in front; the text is passed already escaped because writeElement writes values
                // as they stand.
                if( path.matches("^(http[s]?:|res:).*") == false )
                    DitaModelExporter.writeElement( topic, "varname", "&lt;hostname&gt;" );
                topic.append( path );
                DitaModelExporter.closeTag( topic, "filepath" );
                DitaModelExporter.closeTag( topic, "p" ).append( DitaModelExporter.NEWLINE );
                DitaModelExporter.closeTag( topic, "section" ).append( DitaModelExporter.NEWLINE );
                this.writeElementPath( false, topic, spec );
                }
            }

        // The parent name is prefixed with its schema only in multi-schema output, matching the
        // title format above.
        if( parent != null )
            {
            DitaModelExporter.openTag( topic, "section" ).append( DitaModelExporter.NEWLINE );
            DitaModelExporter.writeElement( topic, "title", "Parent Table" ).append( DitaModelExporter.NEWLINE );
            DitaModelExporter.openTag( topic, "p" );
            if( multiSchema )
                topic.append(parent.getSchema().getName()).append('.');
            topic.append(parent.getName());
            DitaModelExporter.closeTag( topic, "p" ).append( DitaModelExporter.NEWLINE );
            DitaModelExporter.closeTag( topic, "section" ).append( DitaModelExporter.NEWLINE );
            }

        DitaModelExporter.openTag( topic, "section" ).append( DitaModelExporter.NEWLINE );
        DitaModelExporter.writeElement( topic, "title", "Columns" ).append( DitaModelExporter.NEWLINE );

        DitaModelExporter.openTag( topic, "p" );
        topic.append("The ").append( tableName ).append(' ');
        // The wording switches to "view" only for the VIEW object type; every other type reads
        // "table".
        topic.append(table.getSpec().getTableType() == ObjectType.VIEW ? "view" : "table" );
        topic.append(" contains the following columns. Columns marked with an asterisk comprise the primary key.");
        DitaModelExporter.closeTag( topic, "p" ).append( DitaModelExporter.NEWLINE );

        // Get ordered list of columns
        List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
        // Columns without a sequence are sorted by name ignoring case. Two such columns whose
        // names differ only in case compare equal, so only the first one added is kept.
        Set<ColumnMetadata> oddballs = new TreeSet<ColumnMetadata>( new Comparator<ColumnMetadata>(){
            @Override
            public int compare(ColumnMetadata o1, ColumnMetadata o2)
                {
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                }
            });
        List<String[]> rows = new ArrayList<String[]>();

        for( ColumnMetadata col : table.getColumns() )
            {
            // A sequence of -1 marks a column with no position; any other value is used directly
            // as its list index.
            int seq = col.getSequence();
            if( seq == -1 )
                oddballs.add(col);
            else
                {
                // Pads the list with nulls so set(seq) is in range; for example seq 3 on an empty
                // list adds four nulls, and positions no column claims stay null.
                while( columns.size() <= seq )
                    columns.add( null );
                columns.set( seq, col );
                }
            }

        // Describe each column
        boolean[] haves = new boolean[0];
        // Rows come out in sequence order first, followed by the name-sorted columns that have no
        // sequence.
        for( ColumnMetadata col : columns )
            {
            String[] row = this.describeColumn( false, refs, table, col );
            // The returned array must replace haves, because markNonEmptyColumns may hand back a
            // larger copy.
            haves = this.markNonEmptyColumns( row, haves );
            rows.add( row );
            }

        for( ColumnMetadata col : oddballs )
            {
            String[] row = this.describeColumn( false, refs, table, col );
            haves = this.markNonEmptyColumns( row, haves );
            rows.add( row );
            }

        // Number of cell positions that hold text in at least one row, which becomes the tgroup
        // cols attribute.
        int count = 0;
        for( boolean have : haves )
            count += have ? 1 : 0;

        //  Define the table body
        DitaModelExporter.openTag( topic, "table", new Object[] { "colsep",1, "frame","all", "pgwide",1, "rowsep",1, "id","mt_" + key } ).append( DitaModelExporter.NEWLINE );
        DitaModelExporter.openTag( topic, "tgroup", new Object[] {"cols",count} ).append( DitaModelExporter.NEWLINE );
        int     opts = 0;
        int     seqn = 1;
        // Widths belong to the three cell positions (name, type, notes). opts advances for every
        // position but seqn only for kept ones, so colnum stays contiguous; haves {true, false,
        // true} gives c1 at 2.8* and c2 at 3.0*.
        String[] cw  = new String[] { "2.8*", "1.0*", "3.0*" };
        for( boolean have : haves )
            {
            if( have )
                {
                DitaModelExporter.writeElement( topic, "colspec", null, new Object[] { "colname","c" + seqn, "colnum",seqn++, "colwidth", cw[opts] } ).append( DitaModelExporter.NEWLINE );
                }

            opts++;
            }

        //  Define the column headers
        DitaModelExporter.openTag( topic, "thead" ).append( DitaModelExporter.NEWLINE );
        DitaModelExporter.openTag( topic, "row" ).append( DitaModelExporter.NEWLINE );

        opts = 0;
        // Header labels are dropped by the same haves test as the body cells, so headers and
        // columns stay aligned.
        String[] row = new String[] { "Column Name", "Data Type", "Notes" };
        for( boolean have : haves )
            {
            if( have )
                DitaModelExporter.writeElement( topic, "entry", row[opts] ).append( DitaModelExporter.NEWLINE );

            opts++;
            }

        DitaModelExporter.closeTag( topic, "row" ).append( DitaModelExporter.NEWLINE );
        DitaModelExporter.closeTag( topic, "thead" ).append( DitaModelExporter.NEWLINE );

        //  Define the column rows
        DitaModelExporter.openTag( topic, "tbody" ).append( DitaModelExporter.NEWLINE );

        for( String[] col : rows )
            {
            DitaModelExporter.openTag( topic, "row" ).append( DitaModelExporter.NEWLINE );
            opts = 0;

            // Same position filter as the colspecs and headers, so each row has exactly count
            // entries.
            for( boolean have : haves )
                {
                if( have )
                    DitaModelExporter.writeElement( topic, "entry", col[opts] ).append( DitaModelExporter.NEWLINE );

                opts++;
                }

            DitaModelExporter.closeTag( topic, "row" ).append( DitaModelExporter.NEWLINE );
            }

        // Close the table
        DitaModelExporter.closeTag( topic, "tbody" ).append( DitaModelExporter.NEWLINE );
        DitaModelExporter.closeTag( topic, "tgroup" ).append( DitaModelExporter.NEWLINE );
        DitaModelExporter.closeTag( topic, "table" ).append( DitaModelExporter.NEWLINE );

        DitaModelExporter.closeTag( topic, "section" ).append( DitaModelExporter.NEWLINE );

        // Close the file
        DitaModelExporter.closeTag( topic, "conbody" ).append( DitaModelExporter.NEWLINE );
        DitaModelExporter.closeTag( topic, "concept" ).append( DitaModelExporter.NEWLINE );
        }

    /** Writes the endpoint's alias as a JSON-style element path */
    private void writeElementPath( boolean x, PrintWriter topic, EndpointSpec ep )
        throws IOException
        {
        // Nothing is written for an empty alias or for an alias that is only "." or "/".
        if( x == false || StringUtils.isNullOrEmpty( ep.getAlias() ) || ".".equals( ep.getAlias() ) || "/".equals( ep.getAlias() ) )
            return;

        DitaModelExporter.openTag( topic, "section" ).append( DitaModelExporter.NEWLINE );
        DitaModelExporter.writeElement( topic, "title", "Element" ).append( DitaModelExporter.NEWLINE );
        DitaModelExporter.openTag( topic, "p" );
        DitaModelExporter.openTag( topic, "filepath" );

        // '/' becomes '.' and a literal '.' is escaped as "\.", so alias "orders/items.v2" is
        // written as "$orders.items\.v2".
        topic.append( '$' );
        for( int i = 0; i < ep.getAlias().length(); i++ )
            {
            char ch = ep.getAlias().charAt(i);
            if( ch == '/' )
                topic.append('.');
            else
            if( ch == '.' )
                topic.append("\\.");
            else
                topic.append(ch);
            }

        DitaModelExporter.closeTag( topic, "filepath" );
        DitaModelExporter.closeTag( topic, "p" ).append( DitaModelExporter.NEWLINE );
        DitaModelExporter.closeTag( topic, "section" ).append( DitaModelExporter.NEWLINE );
        }

    /** Maps each source column of an association to its target column */
    private Map<ColumnKey, ColumnKey> buildReferenceMap( MetaContext mc )
        {
        // Keys are parent-side columns and values are child-side columns, one entry per key part
        // of each association.
        Map<ColumnKey, ColumnKey> r = new HashMap<ColumnKey, ColumnKey>();
        JoinMetadata jm = mc.getJoinMetadata();

        // Associations and key parts are walked from the last index down. Since put overwrites, a
        // source column that appears in several associations ends up mapped by the lowest-index
        // one.
        for( int i = jm.getAssociationCount(); i > 0; )
            {
            Association asc = jm.getAssociation( --i );
            for( int j = asc.getKeyPartCount(); j > 0; )
                {
                j--;
                // The key part index j is stored, but ColumnKey equality ignores it, so lookups
                // only need schema, table and column to match.
                ColumnKey src = new ColumnKey( asc.getParentSchema(), asc.getParentTable(), asc.getKeyPart(j), j );
                ColumnKey tgt = new ColumnKey( asc.getChildSchema(), asc.getChildTable(), asc.getChildKeyPart(j), j );
                r.put( src, tgt );
                }
            }

        return r;
        }

    /** Returns the name, data type and notes cells for a column */
    private String[] describeColumn(boolean x, Map<ColumnKey, ColumnKey> refs, TableMeta table, ColumnMetadata c)
        {
        String[] row = new String[3];

        this.buffer.setLength( 0 );
        // Names are escaped with break points allowed, so long identifiers can wrap in the
        // rendered table.
        this.appendEscaped( buffer, c.getName(), true );
        // The asterisk follows the same sequence test that put the column in the ordered list
        // rather than among the unsequenced columns.
        if( c.getSequence() >= 0 )
            this.buffer.append('*');
        row[0] = this.buffer.toString();

        // Figure out the data type
        switch( c.getDataType() )
            {
            case Binary:
            case VarBinary:
            case LongVarBinary:
            case Char:
            case VarChar:
            case NVarChar:
            case LongVarChar:
            case Clob:
            case Blob:
            case VarCharIgnoreCase:
                // Length-style types show precision, for example a type name "VARCHAR" with
                // precision 50 gives "VARCHAR(50)".
                row[1] = String.format("%s(%d)", c.getTypeName(), c.getPrecision() );
                break;

            case Decimal:
            case Numeric:
                // For example, precision 10 and scale 2 give "DECIMAL(10, 2)" when the type name
                // is "DECIMAL".
                row[1] = String.format("%s(%d, %d)", c.getTypeName(), c.getPrecision(), c.getScale() );
                break;

            case Timestamp:
            case Time:
            case TimestampWithTimeZone:
            case TimeWithTimeZone:
                // Time types show scale rather than precision, for example "TIMESTAMP(6)".
                row[1] = String.format("%s(%d)", c.getTypeName(), c.getScale() );
                break;

            default:
                row[1] = c.getTypeName();
            }

        this.buffer.setLength(0);

        // The index 0 here does not affect the lookup, because equals and hashCode look only at
        // schema.table.column.
        ColumnKey ck = new ColumnKey(table.getSchema(), table, c, 0);
        ck = refs.get( ck );
        if( ck != null )
            {
            // The trailing '\n' makes appendEscaped end with a newline, so a label appended next
            // opens a new paragraph.
            String str = "References: " + ck.tableName + '.' + ck.columnName + '\n';
            this.appendEscaped( buffer, str, true );
            }

        if( x )
            {
            String path = this.buildJsonPath( table, c );
            if( path != null )
                this.appendEscaped( this.buffer, "JSON Path: " + path + '\n', true );
            }

        // Get the column's label as the description
        if( StringUtils.isNullOrEmpty(c.getLabel()) == false )
            this.appendEscaped( buffer, c.getLabel(), false );

        // The label is escaped without break points, so ordinary prose is not split at dots,
        // underscores or hyphens.
        row[2] = this.buffer.toString();

        return row;
        }

    /**
     * Returns null rather than an empty string when neither the table type nor the column path is
     * set. When col.hasBit16() is true, " (array index)" is appended in place of the column path.
     */
    private String buildJsonPath( TableMeta table, ColumnMetadata col )
        {
        StringBuilder buf = new StringBuilder();
        if( table.getType() != null || col.getPath() != null )
            {
            buf.append( '$' );

            if( table.getType() != null )
                buf.append( '.' ).append( table.getType().join('.') );

            if( col.hasBit16() )
                buf.append( " (array index)" );
            else
            if( col.getPath() != null )
                buf.append( '.' ).append( col.getPath().join('.') );
            }

        return buf.length() == 0 ? null : buf.toString();
        }

    /** Appends XML-escaped text, splitting lines into paragraphs and optionally adding break points */
    private void appendEscaped( StringBuilder buf, String val, boolean x )
        {
        if( val == null )
            return;
        // trim also strips leading and trailing line breaks, so a '\n' at either end of val never
        // reaches the switch. A trailing line break is written again after the text.
        boolean nl = val.endsWith( "\n" );
        val = val.trim();
        if( StringUtils.isNullOrEmpty( val ) )
            return;

        boolean p  = false;
        int     nn = 0;

        // If earlier text ended with a newline, this text is wrapped in a paragraph. For example,
        // "References: T.C\n" followed by label "Some note" gives "References: T.C\n<p>Some
        // note</p>".
        if( buf.length() > 0 && buf.charAt( buf.length()-1 ) == '\n' )
            {
            buf.append( "<p>" );
            p = true;
            }

        for( int i = 0; i < val.length(); i++ )
            {
            char ch = val.charAt(i);
            switch( ch )
                {
                // An inner line break closes any open paragraph and opens a new one. Text before
                // the first break stays bare unless the check above opened a paragraph, so "a\nb"
                // on an empty buffer gives "a\n<p>b</p>".
                case '\n':
                    if( p )
                        buf.append( "</p>" );
                    buf.append( "\n<p>" );
                    nn = 0;
                    p = true;
                    break;

                // Carriage returns are dropped, so "\r\n" line endings behave like "\n".
                case '\r':
                    break;

                // A space is a natural break point, so it restarts the run counter used for forced
                // breaks.
                case ' ':
                    buf.append( ' ' );
                    nn = 0;
                    break;

                case '<':
                    buf.append( LT_ENTITY );
                    break;

                case '>':
                    buf.append( GT_ENTITY );
                    break;

                case '&':
                    buf.append( AMP_ENTITY );
                    break;

                // With break points enabled, a zero-width space goes before each dot or
                // underscore, letting "order_line.id" wrap at those characters.
                case '.':
                case '_':
                    if( x )
                        {
                        buf.append( ZERO_WIDTH_SPACE );
                        nn = 0;
                        }
                    buf.append( ch );
                    break;

                case '-':
                    if( x )
                        {
                        buf.append( ZERO_WIDTH_SPACE );
                        nn = 0;
                        }
                    buf.append( ch );
                    break;

                default:
                    // nn counts characters since the last break point; with x set, the 21st
                    // character of an unbroken run gets a zero-width space before it. Escaped '<',
                    // '>' and '&' do not count toward the run.
                    if( ++nn > 20 && x )
                        {
                        buf.append( ZERO_WIDTH_SPACE );
                        nn = 0;
                        }

                    buf.append( ch );
                }
            }

        // Closes the last paragraph opened by a line break or by the leading check.
        if( p )
            buf.append( "</p>" );
        // Restores the trailing line break that trim removed, which the next call's paragraph
        // check relies on.
        if( nl )
            buf.append( '\n' );
        }

    /** Flags every cell position that holds non-blank text in the row */
    private boolean[] markNonEmptyColumns( String[] row, boolean[] haves )
        {
        // Arrays.copyOf pads new slots with false, so earlier flags are kept and positions seen
        // for the first time start unset.
        if( haves.length < row.length )
            haves = Arrays.copyOf( haves, row.length );

        for( int i = 0; i < row.length; i++ )
            if( row[i] != null && row[i].trim().isEmpty() == false )
                haves[i] = true;

        return haves;
        }

    /**
     * attrs alternate name and value: names are cast to String and values written with toString,
     * neither escaped, so an odd-length array throws on the missing value. The tag is pushed so
     * closeTag can check nesting.
     */
    protected static Appendable openTag(Appendable out, String tag, Object ...attrs)
        throws IOException
        {
        out.append('<').append(tag);
        for( int i = 0; i < attrs.length; i+=2 )
            out.append(' ').append((String)attrs[i]).append("=\"").append(attrs[i+1].toString()).append('"');
        out.append('>');

        // Keep track of open tags
        openTags.push(tag);
        return out;
        }

    /** Closes the tag, which must be the most recently opened one */
    protected static Appendable closeTag(Appendable out, String tag)
        throws IOException
        {
        // On a mismatch an XmlStateException is thrown before pop, so the stack keeps its current
        // top.
        if( tag.equals( openTags.peek() ) == false )
            throw new XmlStateException( "Popping " + openTags.peek() + " but expected " + tag );
        openTags.pop();
        out.append("</").append(tag).append('>');
        return out;
        }

    /** Writes an empty, self-closed element */
    protected static Appendable openBareTag( Appendable out, String tag )
        throws IOException
        {
        // The String cast selects writeElement with no attributes and a null value, producing
        // "<tag/>".
        return writeElement(out, tag, (String)null);
        }

    /** Writes a complete element, self-closed when the value is empty */
    protected static Appendable writeElement(Appendable out, String tag, String value,  Object ...attrs)
        throws IOException
        {
        // Attributes follow the same alternating name/value rule as openTag. The element is
        // complete, so nothing is pushed onto the tag stack.
        out.append('<').append(tag);
        for( int i = 0; i < attrs.length; i+=2 )
            out.append(' ').append((String)attrs[i]).append("=\"").append(attrs[i+1].toString()).append('"');

        // A null or empty value self-closes the element; any other value is written as it stands,
        // so callers pass text already escaped.
        if( value == null || value.isEmpty() )
            out.append('/');
        else
            out.append('>').append(value).append("</").append(tag);

        out.append('>');
        return out;
        }

    /**
     * Extends IOException so a nesting error travels through the existing throws clauses up to
     * export's caller.
     */
    static class XmlStateException extends IOException
        {
        private static final long serialVersionUID = 4961327907548679568L;

        public XmlStateException( String msg )
            {
            super( msg );
            }
        }

    /**
     * Just a table reference for a column
     *
     */
    private static class ColumnKey
        {
        /**
         * Copied from the schema, table and column at construction, so later renames of those
         * objects do not change the key.
         */
        private final String schemaName;
        private final String tableName;
        private final String columnName;
        private final int    columnIndex;

        private ColumnKey( Entity s, TableMeta t, ColumnMetadata c, int i )
            {
            this.schemaName  = s.getName();
            this.tableName   = t.getName();
            this.columnName  = c.getName();
            this.columnIndex = i;
            }

        @Override
        public String toString()
            {
            // Dot-joined form such as "dbo.Orders.Id", which is also the basis of equality and
            // hashing.
            return this.schemaName + '.' + this.tableName + '.' + this.columnName;
            }

        @Override
        public boolean equals( Object other )
            {
            // Equality compares toString text only, so columnIndex never takes part, and any
            // object whose toString matches counts as equal.
            return other != null && other.toString().equals(this.toString());
            }

        @Override
        public int hashCode()
            {
            // Hashes the same text that equals compares, keeping the two consistent for HashMap
            // lookups.
            return this.toString().hashCode();
            }
        }
    }
