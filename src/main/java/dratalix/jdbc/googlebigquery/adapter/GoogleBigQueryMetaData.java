package dratalix.jdbc.googlebigquery.adapter;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.http.client.methods.HttpGet;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.AbstractColumnMetadata;
import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.Database;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.ResponseFormat;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.metadata.ComplexField;
import dratalix.phoenix6_00_1096.api.metadata.ComplexKind;
import dratalix.phoenix6_00_1096.api.metadata.FieldContainer;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.metadata.MetaField;
import dratalix.phoenix6_00_1096.api.metadata.MetaObject;
import dratalix.phoenix6_00_1096.api.metadata.MetaPackage;
import dratalix.phoenix6_00_1096.api.metadata.ObjectType;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.zephyr.TableMetadata;

public class GoogleBigQueryMetaData extends AbstractColumnMetadata {

	final int varcharLength;
	final int binaryLength;
	
	static final String BIGQUERY_BASE_URL = "https://www.googleapis.com/bigquery";

	public GoogleBigQueryMetaData(MetaContext jdbcdMetadata, AbstractApiDriver driver, ConnectionProperties properties) {
		super(jdbcdMetadata, driver, properties);
		this.varcharLength = properties.getInteger("VarcharLength");
		this.binaryLength = properties.getInteger("BinaryLength");
	}

	@Override
	protected void initializeDatabase(RestSession session) {
		LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> metaDataMap = this.getMatchingSchemaObjects(session);
		ArrayList<MetaPackage> packages = new ArrayList<MetaPackage>();
		MetaPackage defaultPackage = this.createPackage();
		defaultPackage.setName(this.getSource().getUrl().toUpperCase());
		packages.add(defaultPackage);
		defaultPackage.setDefault(true);
		MetaPackage revertDefaultPackage = defaultPackage;
		String defaultProject = session.getProperties().getString("Project");
		String defaultDataset = session.getProperties().getString("Dataset");
		for (Map.Entry<String, LinkedHashMap<String, LinkedList<String>>> project : metaDataMap.entrySet()) {
			for (Map.Entry<String, LinkedList<String>> dataset : project.getValue().entrySet()) {
				MetaPackage contextPackage = this.createPackage();
				contextPackage.setName(project.getKey() + ':' + dataset.getKey());
				if (revertDefaultPackage != null && project.getKey().equals(defaultProject) && dataset.getKey().equals(defaultDataset)) {
					revertDefaultPackage.setDefault(false);
					contextPackage.setDefault(true);
					revertDefaultPackage = null;
				}
				packages.add(contextPackage);
				ArrayList<MetaObject> objects = new ArrayList<MetaObject>();
				for (String tableName : dataset.getValue()) {
					MetaObject metaObject = this.buildMetaObject(session, project.getKey(), dataset.getKey(), tableName, contextPackage);
					if (metaObject != null) {
						objects.add(metaObject);
					}
				}
				if (!objects.isEmpty()) {
					contextPackage.addObjects(objects);
				}
			}
		}
		this.setPackages(packages);
	}

	@Override
	protected MetaPackage createPackage() {
		return new Database(this) {
			@Override
			public dratalix.phoenix6_00_1096.api.Table createTable() {
				return new TableMetadata(this);
			}

			@Override
			public MetaObject createObject() {
				return this.createTable();
			}
		};
	}

	@Override
	public String getSchemaName(int columnType) {
		switch (this.getColumnType(columnType)) {
			case -2:
			case Types.VARCHAR:
			case 61:
				return "'";
			case Types.DATE:
				return "DATE '";
			case Types.TIME:
				return "TIME '";
			case Types.TIMESTAMP:
				return "DATETIME '";
			default:
				return null;
		}
	}

	@Override
	public String getTableName(int columnType) {
		switch (this.getColumnType(columnType)) {
			case -2:
			case Types.VARCHAR:
			case 61:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return "'";
			default:
				return null;
		}
	}

	@Override
	public String getCatalogSeparator() {
		return null;
	}

	/**
	 * A table is named dataset.table.
	 */
	@Override
	public String getSchemaSeparator() {
		return ".";
	}

	@Override
	public String getRowIdColumnName() {
		return null;
	}

	@Override
	public String getQuoteString() {
		return null;
	}

	@Override
	public int getNativeVersion() {
		return 1;
	}
	
	private LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> getMatchingSchemaObjects(RestSession session) {
		String schemaSet = this.populateProjectNames(session);
		String[] projectDatasets = StringUtils.isEmpty(schemaSet) ? null : StringUtils.split(schemaSet, ',');
		LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>> metaDataMap = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<String>>>();
		List<String> listProjects = this.getList(session, "/v2/projects", "projects", "id", "getProjectList");
		if (projectDatasets != null) {
			for (String projectDataset : projectDatasets) {
				int index = projectDataset.indexOf(58);
				if (index > -1) {
					projectDataset = projectDataset.substring(0, index);
				}
				String project = projectDataset.trim();
				if (listProjects.contains(project)) continue;
				listProjects.add(project);
			}
		}
		for (String project : listProjects) {
			if (!this.isMatch(project, null, projectDatasets)) continue;
			List<String> listDatasets = this.getList(session, "/v2/projects/" + project + "/datasets", "datasets", "datasetReference/datasetId", "getDatasetList");
			for (String dataset : listDatasets) {
				if (!this.isMatch(project, dataset, projectDatasets)) continue;
				List<String> listTables = this.getList(session, "/v2/projects/" + project + "/datasets/" + dataset + "/tables", "tables", "tableReference/tableId", "getTableList");
				LinkedHashMap<String, LinkedList<String>> projectMap = metaDataMap.get(project);
				if (projectMap == null) {
					projectMap = new LinkedHashMap<String, LinkedList<String>>();
					metaDataMap.put(project, projectMap);
				}
				LinkedList<String> tableList = projectMap.get(dataset);
				if (tableList == null) {
					tableList = new LinkedList<String>();
					projectMap.put(dataset, tableList);
				}
				for (String table : listTables) {
					tableList.add(table);
				}
			}
		}
		if (metaDataMap.isEmpty() && session.getProperties().getInteger("schemaview").intValue() == 1) {
			throw ErrorFactory.create(10600, new Object[]{schemaSet});
		}
		return metaDataMap;
	}

	private String populateProjectNames(RestSession session) {
		String set = session.getConnectionProperties().getString("SchemaSet");
		if (StringUtils.isEmpty(set)) {
			StringBuilder buffer = new StringBuilder();
			String project = session.getProperties().getString("Project");
			String dataset = session.getProperties().getString("Dataset");
			buffer.append(project);
			if (dataset != null) {
				buffer.append(':').append(dataset);
			}
			set = buffer.toString();
		} else if (set.equals("*")) {
			set = null;
		}
		return set;
	}

	private MetaObject buildMetaObject(RestSession session, String project, String dataset, String table, MetaPackage contextPackage) {
		HttpGet getFields = new HttpGet(BIGQUERY_BASE_URL + "/v2/projects/" + project + "/datasets/" + dataset + "/tables/" + table);
		getFields.setHeader("User-Agent", "Example Vendor GoogleBigQuery Driver (gzip)");
		JsonNode rootNode = session.executeRequestWithMode(getFields, RequestType.API, null, ResponseFormat.JSON, "getFields").getJson();
		JsonNode fieldsNode = StringUtils.getNode(rootNode, "schema/fields");
		if (fieldsNode == null || fieldsNode.size() == 0) {
			return null;
		}
		MetaObject metaObject = contextPackage.createObject();
		metaObject.setName(table);
		metaObject.setTableType("VIEW".equals(StringUtils.getText(rootNode, "type")) ? ObjectType.VIEW : ObjectType.TABLE);
		String label = StringUtils.getText(rootNode, "friendlyName");
		if (label == null) {
			label = StringUtils.getText(rootNode, "description");
		}
		if (label != null) {
			metaObject.setLabel(label);
		}
		GoogleBigQueryMetaData.addFields(metaObject, fieldsNode, null, this.varcharLength);
		metaObject.getFieldAt(0).setSequence(0);
		return metaObject;
	}

	private List<String> getList(RestSession session, String apiPart, String resultId, String fieldId, String requestAction) {
		LinkedList<String> resultList = new LinkedList<String>();
		HttpGet get = new HttpGet(BIGQUERY_BASE_URL + apiPart + "?maxResults=1000");
		get.setHeader("User-Agent", "Example Vendor GoogleBigQuery Driver (gzip)");
		JsonNode rootNode = session.executeRequestWithMode(get, RequestType.API, null, ResponseFormat.JSON, requestAction).getJson();
		while (true) {
			JsonNode matchesNode = rootNode.path(resultId);
			for (int i = 0; i < matchesNode.size(); ++i) {
				String matchLabel = StringUtils.getText(matchesNode.get(i), fieldId);
				resultList.add(matchLabel);
			}
			String nextPageToken = StringUtils.getText(rootNode, "nextPageToken");
			if (nextPageToken == null) break;
			get = new HttpGet(BIGQUERY_BASE_URL + apiPart + "?maxResults=1000&pageToken=" + nextPageToken);
			get.setHeader("User-Agent", "Example Vendor GoogleBigQuery Driver (gzip)");
			rootNode = session.executeRequestWithMode(get, RequestType.API, null, ResponseFormat.JSON, requestAction + '/' + nextPageToken).getJson();
		}
		return resultList;
	}

	private boolean isMatch(String project, String dataset, String[] projectDatasets) {
		if (projectDatasets == null) {
			return true;
		}
		for (String projectDataset : projectDatasets) {
			int index = projectDataset.indexOf(58);
			if (index == -1) {
				String testProject = projectDataset.trim();
				if (testProject.isEmpty() || testProject.equals("*") || testProject.equals(project)) return true;
			}
			if ((index = projectDataset.indexOf(58)) == -1) continue;
			String testProject = projectDataset.substring(0, index).trim();
			if ((testProject.isEmpty() || testProject.equals("*") || testProject.equals(project)) && ((testProject = projectDataset.substring(index + 1).trim()).isEmpty() || testProject.equals("*") || testProject.equals(dataset) || dataset == null)) {
				return true;
			}
		}
		return false;
	}

	/* TABLEMETA */
	private static void addFields(FieldContainer fieldSet, JsonNode rootNode, StringBuilder jdbcTypeBuilder, int varcharLength) {
		for (int index = 0; index < rootNode.size(); ++index) {
			GoogleBigQueryMetaData.addField(fieldSet, rootNode.get(index), index, jdbcTypeBuilder, varcharLength);
		}
	}

	static MetaField addField(FieldContainer container, JsonNode fieldInfo, int index, StringBuilder jdbcTypeBuilder, int varCharLength) {
		boolean needsPop;
		MetaField field;

		String name = StringUtils.getText(fieldInfo, "name");
		String fieldMode = StringUtils.getText(fieldInfo, "mode");
		String bqType = StringUtils.getText(fieldInfo, "type");
		String description = StringUtils.getText(fieldInfo, "description");
		boolean finished = false;
		boolean addField = "REPEATED".equals(fieldMode);
		StringBuilder jdbcTypeSignature = jdbcTypeBuilder == null ? new StringBuilder() : jdbcTypeBuilder;

		field = null;
		if (jdbcTypeBuilder != null) {
			if (index > 0) {
				jdbcTypeSignature.append(',');
			}
			jdbcTypeBuilder.append(name).append(' ');
		}
		FieldContainer container2 = container;
		if (addField) {
			ComplexField arrayField = new ComplexField(container, ComplexKind.LIST, 0);
			container2 = arrayField;
			field = arrayField;
			arrayField.setName(name);
			arrayField.setNullable(false);
			container.addMember(arrayField);
			name = "";
			jdbcTypeSignature.append("ARRAY[");
		}
		jdbcTypeSignature.append(bqType);
		switch (bqType) {
			case "BOOLEAN":
				bqType = "BOOL";
				break;
			case "FLOAT":
				bqType = "FLOAT64";
				break;
			case "RECORD":
			case "STRUCT": {
				finished = true;
				jdbcTypeSignature.append('(');
				ComplexField dataObject = new ComplexField(container2, ComplexKind.UDT, 0);
				dataObject.setName(name);
				dataObject.setNullable("NULLABLE".equals(fieldMode));
				if (description != null) {
					dataObject.setLabel(description);
				}
				container2.addMember(dataObject);
				if (container == container2) {
					field = dataObject;
				}
				GoogleBigQueryMetaData.addFields(dataObject, fieldInfo.get("fields"), jdbcTypeSignature, varCharLength);
				jdbcTypeSignature.append(')');
				break;
			}
			case "INTEGER":
				bqType = "INT64";
				break;
		}
		if (!finished) {
			Column srect = new Column(container2, bqType);
			srect.setName(name);
			srect.setNullable("NULLABLE".equals(fieldMode) || "REPEATED".equals(fieldMode));
			if (bqType.equals("STRING") || bqType.equals("GEOGRAPHY")) {
				srect.configure(bqType, varCharLength, 0);
			}
			if (description != null) {
				srect.setLabel(description);
			}
			container2.addMember(srect);
			if (container == container2) {
				field = srect;
			}
		}
		needsPop = addField;
		if (needsPop) {
			jdbcTypeSignature.append(']');
		}
		if (jdbcTypeBuilder == null) {
			field.setTypeSignature(jdbcTypeSignature.toString());
		}
		return field;
	}

}
