package dratalix.phoenix6_00_1096.api.metadata;

/**
 * Provides access to association information based on the loaded metadata.
 */
public class Association extends MetadataBase {
    static String footprint = "$Revision$";
    
    /**
     * canNavigateDown is false only for MODE_UP and canNavigateUp is false only for MODE_DOWN, so
     * MODE_BOTH allows both directions.
     */
    private static final int MODE_BOTH = 1;
    private static final int MODE_DOWN = 2;
    private static final int MODE_UP = 3;

    final JoinMetadata join;
    private TableMeta parentTable;
    private ColumnMetadata[] parentKeys;

    private TableMeta childTable;
    private ColumnMetadata[] childKeys;
    final ParentRelationship parentRelationship;
    final ChildRelation childRelation;
    private int mode;

    /**
     * Creates an association for the given child and parent relations.
     * <p>The name of an association is created based on the table name, key columns, and the navigation mode.</p>
     */
    public Association(JoinMetadata join, TableMeta childTable, TableMeta parentTable, ChildRelation childRelation,
            ParentRelationship parentRelation) {
        this.join = join;
        this.childRelation = childRelation;
        this.parentRelationship = parentRelation;
        this.parentTable = parentTable;
        this.childTable = childTable;
        // Child keys follow the key part order of the parent relation. indexOfKeyPair and the
        // accessors pair childKeys[i] with parentKeys[i], so that order must match the parent key
        // columns.
        int count = parentRelation.getKeyPartCount();
        childKeys = new ColumnMetadata[count];
        for (int i = 0; i < count; i++) {
            childKeys[i] = childTable.findColumnByKey(parentRelation.getKeyFieldAt(i));
        }

        parentKeys = parentTable.getKeyColumns();
        String c = "_B_";
        // When neither side can navigate, the final branch still gives MODE_DOWN and the "_D_"
        // tag.
        if (parentRelation.isCanNavigate() && childRelation.isCanNavigate()) {
            mode = MODE_BOTH;
        } else if (parentRelation.isCanNavigate()) {
            mode = MODE_UP;
            c = "_U_";
        } else {
            mode = MODE_DOWN;
            c = "_D_";
        }
        // Table and column names are joined without separators. Example: parent "Order" with key
        // "Id", child "Line" with key "OrderId", both navigable, gives "OrderId_B_LineOrderId".
        StringBuilder b = new StringBuilder(256);
        b.append(parentTable.name);
        for (int i = 0; i < parentKeys.length; i++) {
            b.append(parentKeys[i].name);
        }
        b.append(c);
        b.append(childTable.name);
        for (int i = 0; i < childKeys.length; i++) {
            b.append(childKeys[i].name);
        }
        name = b.toString();
    }

    /**
     * Creates a downward association for which there is no parent relationship.
     */
    public Association(JoinMetadata join, ChildRelation childRelation,
            TableMeta parentTable, TableMeta childTable, ColumnMetadata[] keys) {
        this.join = join;
        this.childRelation = childRelation;
        // This constructor always leaves getParentRelationship returning null.
        this.parentRelationship = null;
        this.parentTable = parentTable;
        this.childTable = childTable;
        this.childKeys = keys;
        this.parentKeys = parentTable.getKeyColumns(); // Pick them up explicitly
        // The mode is always MODE_DOWN here, so canNavigateUp returns false.
        mode = MODE_DOWN;

        StringBuilder b = new StringBuilder(256);
        b.append(parentTable.name);
        for (int i = 0; i < parentKeys.length; i++) {
            b.append(parentKeys[i].name);
        }
        // "_to_" keeps these names apart from the "_B_", "_U_" and "_D_" names of the other
        // constructor.
        b.append("_to_");
        b.append(childTable.name);
        for (int i = 0; i < childKeys.length; i++) {
            b.append(childKeys[i].name);
        }
        name = b.toString();
    }

    /**
     * Gets the number of key parts that define the join between the parent and the child.
     * @return  the number of key parts.
     */
    public int getKeyPartCount() {
        // The count comes from the parent key columns and sets the valid range for getKeyPart.
        return parentKeys.length;
    }

    /**
     * Gets the parent table.
     * @return  the Table object for the parent.
     */
    public TableMeta getParentTable() {
        return parentTable;
    }

    /**
     * Gets one of the key parts that define the join between the parent and the child. 
     * @param idx  the position of the key part by (array) position, 0-based.
     * @return  the column key part at the given position.
     */
    public ColumnMetadata getKeyPart(int idx) {
        return parentKeys[idx];
    }

    /**
     * Gets the first key part that define the join between the parent and the child (equivalent to <code>getKeyPart(0)</code>).
     * @return  the column key part at the first position.
     */
    public ColumnMetadata getFirstKeyPart() {
        // Throws ArrayIndexOutOfBoundsException if the parent table has no key columns.
        return parentKeys[0];
    }

    /**
     * Gets the child table for this association.
     * @return  the Table object for the child.
     */
    public TableMeta getChildTable() {
        return childTable;
    }

    /**
     * Gets first and often only, part of the child key that relates back to the parent key.
     * @return  the child column that relates back to the parent.
     */
    public ColumnMetadata getFirstChildKey() {
        // Throws ArrayIndexOutOfBoundsException if there are no child keys.
        return childKeys[0];
    }

    /**
     * Gets one of the child key parts that define the join between the parent and the child. 
     * @return the child column at the given position.
     */
    public ColumnMetadata getChildKeyPart(int idx) {
        return childKeys[idx];
    }

    /**
     * Indicates if a cascade delete behavior applies on the child side of the relation, 
     * for example, if deleting a parent should also force the deletion of all related children.
     * @return <code>true</code> if deleting the parent should also automatically delete its children;
     * otherwise <code>false</code>. 
     */
    public boolean isCascadeDelete() {
        return childRelation.isCascadeDelete();
    }

    /**
     * Gets the metadata definition for the relation as defined on the child table.
     * @return  the metadata definition for the relation.
     */
    public ChildRelation getChildRelation() {
        return childRelation;
    }

    /**
     * Gets the metadata definition for the relation as defined on the parent table.
     * @return  the metadata definition for the relation.
     */
    public ParentRelationship getParentRelationship() {
        return parentRelationship;
    }

    /**
     * Indicates that it is possible to navigate to the children of the parent.
     * @return <code>true</code> if navigating down is allowed, otherwise <code>false</code>.
     */
    public boolean canNavigateDown() {
        return mode != MODE_UP;
    }

    /**
     * Indicates that it is possible to navigate from the child to a single parent.
     * @return <code>true</code> if navigating up is allowed, otherwise <code>false</code>.
     */
    public boolean canNavigateUp() {
        return mode != MODE_DOWN;
    }

    /**
     * Gets the schema (collection of tables) for the child table, if defined.
     * @return  the schema that contains the child table, or <code>null</code> if the child is not part of a schema.
     */
    public Entity getChildSchema() {
        return this.childTable.schema;
    }

    /**
     * Gets the schema (collection of tables) for the parent table, if defined.
     * @return  the schema that contains the parent table, or <code>null</code> if the parent is not part of a schema.
     */
    public Entity getParentSchema() {
        return this.parentTable.schema;
    }

    /**
     * Same as getKeyPartCount.
     */
    public int getKeyCount() {
        return getKeyPartCount();
    }

    /**
     * Same as getParentTable: the parent is the source of the association.
     */
    public TableMeta getSourceTable() {
        return getParentTable();
    }

    /**
     * Same as getFirstKeyPart.
     */
    public ColumnMetadata getParentColumn() {
        return getFirstKeyPart();
    }

    /**
     * Same as getKeyPart.
     */
    public ColumnMetadata getParentColumn(int idx) {
        return getKeyPart(idx);
    }

    /**
     * Same as getFirstChildKey.
     */
    public ColumnMetadata getChildColumn() {
        return getFirstChildKey();
    }

    /**
     * Same as getChildKeyPart.
     */
    public ColumnMetadata getChildColumn(int idx) {
        return getChildKeyPart(idx);
    }

    /**
     * The parent column the child links to; same as getFirstKeyPart.
     */
    public ColumnMetadata getLinkColumn() {
        return getFirstKeyPart();
    }

    /**
     * The child column that holds the link; same as getFirstChildKey.
     */
    public ColumnMetadata getTargetColumn() {
        return getFirstChildKey();
    }

    /**
     * Same as indexOfKeyPair.
     */
    public int getColumnIndex(ColumnMetadata parent, ColumnMetadata child) {
        return indexOfKeyPair(parent, child);
    }

    /**
     * Finds the index for the join key pair columns.
     * @return the index of the first matching pair, or -1 if not found.
     */
    public int indexOfKeyPair(ColumnMetadata parent, ColumnMetadata child) {
        for (int i = 0; i < parentKeys.length; i++) {
            // Compares by identity, so the caller must pass the same column instances held by this
            // association, not equal copies.
            if (parent == parentKeys[i] && child == childKeys[i]) {
                return i;
            }
        }
        return -1;
    }
}
