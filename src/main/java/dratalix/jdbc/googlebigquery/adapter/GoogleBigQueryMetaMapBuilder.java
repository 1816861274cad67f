package dratalix.jdbc.googlebigquery.adapter;

import java.util.ArrayList;
import java.util.List;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.ComplexTypeAction;
import dratalix.phoenix6_00_1096.api.metadata.Entity;
import dratalix.phoenix6_00_1096.api.metadata.FieldContainer;
import dratalix.phoenix6_00_1096.api.metadata.MetaField;
import dratalix.phoenix6_00_1096.api.metadata.MetaMapBuilder;
import dratalix.phoenix6_00_1096.api.metadata.MetaObject;
import dratalix.phoenix6_00_1096.api.metadata.MetaPackage;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;

public class GoogleBigQueryMetaMapBuilder extends MetaMapBuilder {

	public GoogleBigQueryMetaMapBuilder(AbstractApiDriver driver) {
		super(driver);
	}

	@Override
	protected String getTableName(MetaPackage contextPackage) {
		return contextPackage.getName().replaceAll("[:.]", "_");
	}

	@Override
	protected boolean includeNestedTables() {
		return true;
	}

	@Override
	protected void addNestedTables(RestSession session, MetaPackage contextPackage, List<Entity> entities) {
		int syntax = session.getProperties().getInteger("Syntax");
		boolean multiproject = syntax == 0;
		Entity entity = null;
		for (Entity ent : entities) {
			if (!ent.getName().equals(contextPackage.getName())) continue;
			entity = ent;
			break;
		}
		if (entity == null) {
			entity = new Entity(this.metaMap, contextPackage, false);
			entity.setNative(true);
			String name = contextPackage.getName();
			if (multiproject) {
				name = name.replace(':', '.');
			}
			entity.setName(name);
			entities.add(entity);
		}
		ArrayList<TableMeta> views = new ArrayList<TableMeta>(contextPackage.getObjectCount());
		for (MetaObject node : contextPackage.getObjects()) {
			TableMeta tableMeta = new TableMeta(node.getName(), entity, node, ComplexTypeAction.NATIVE);
			views.add(tableMeta);
			ArrayList<ColumnMetadata> metaFields = new ArrayList<ColumnMetadata>(node.getFieldCount());
			for (MetaField metaField : node.getFields()) {
				ColumnMetadata columnMetaField;
				if (metaField.isComplex()) {
					FieldContainer container = (FieldContainer)metaField;
					AbstractField complexField = this.createReadAttribute(session, container);
					columnMetaField = new ColumnMetadata(metaField.getName(), tableMeta, complexField, metaFields.size(), null);
				} else {
					columnMetaField = new ColumnMetadata(metaField.getName(), tableMeta, (AbstractField)metaField, metaFields.size(), null);
				}
				metaFields.add(columnMetaField);
			}
			tableMeta.initColumns(metaFields);
		}
		entity.setTables(views);
	}
}
