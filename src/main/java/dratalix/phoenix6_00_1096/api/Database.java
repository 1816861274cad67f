/*
 * Keeps the table metadata for a session's driver: it creates each table as a TableMetadata when
 * the driver is a ZephyrDriver and as a plain Table otherwise, drops entries by name, and checks
 * names without regard to case.
 */
package dratalix.phoenix6_00_1096.api;

import dratalix.phoenix6_00_1096.api.metadata.MetaField;
import dratalix.phoenix6_00_1096.api.metadata.MetaObject;
import dratalix.phoenix6_00_1096.api.metadata.MetaPackage;
import dratalix.phoenix6_00_1096.api.zephyr.TableMetadata;
import dratalix.phoenix6_00_1096.api.zephyr.ZephyrDriver;

/**
 * <p>Represents the database metadata held by a session to an underlying 
 * source.</p>
 *
 */
public class Database extends MetaPackage {
	
	protected final AbstractApiDriver context;
		
	public Database(AbstractColumnMetadata session) {
		super(session);
		this.context = session.getSource();
	}
	
	public Table createTable() {
		if (context instanceof ZephyrDriver) {
			return new TableMetadata(this);
		} else {
			return new Table(this);
		}
	}
	
	/**
	 * Return the current context.
	 * 
	 * @return the current {@link AbstractApiDriver}
	 */
	public AbstractApiDriver getContext() {
		return context;
	}
	
	/**
	 * Returns null if the key is absent; otherwise it removes the entry from both objectsByName
	 * and objects, so the two collections stay in step.
	 */
	public Object removeEntry(String key) {
		if (!objectsByName.containsKey(key)) {
			return null;
		}
		MetaObject value = objectsByName.get(key);
		objectsByName.remove(key);
		objects.remove(value);
		return value;
	}

	/**
	 * Linear scan over every key, so a name of "Orders" matches a key of "ORDERS".
	 */
	public boolean containsIgnoreCase(String key) {
		for (String next : objectsByName.keySet()) {
			if (next.equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public MetaObject createObjectFor(MetaObject topLevel, MetaField field) {
		// Ignores topLevel and field and follows the same driver-based choice as createTable.
		if (context instanceof ZephyrDriver) {
			return new TableMetadata(this);
		} else {
			return new Table(this);
		}
	}

	@Override
	public MetaObject createObject() {
		return createTable();
	}
}
