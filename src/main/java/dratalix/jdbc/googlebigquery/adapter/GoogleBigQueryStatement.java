package dratalix.jdbc.googlebigquery.adapter;

import java.util.Iterator;
import java.util.List;

import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.io.DataSourceType;
import dratalix.phoenix6_00_1096.api.io.QueryStatement;
import dratalix.phoenix6_00_1096.api.type.TypeInfoList;
import dratalix.phoenix6_00_1096.sql.result.ResultCallback;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * Statement that honours a leading #legacySQL or #standardSQL marker and keeps the job and page token
 */
public class GoogleBigQueryStatement extends QueryStatement
{

	/**
	 * Set from outside after construction; nothing in this class fills it.
	 */
	private String jobId;
	private String pageToken = null;

	/**
	 * @param query
	 */
	public GoogleBigQueryStatement(String query)
	{
		super(query);
		// Stays null when no marker leads the query, so the dialect is chosen later.
		this.dataSourceType = null;
		int at = begins (query, "#legacySQL\n");
		if (at > -1) {
			dataSourceType = DataSourceType.GoogleBigQueryLegacy;
			// The marker is cut off: "#legacySQL\nSELECT 1" keeps only "SELECT 1".
			this.query = query.substring(at);
		}
		else {
			at = begins (query, "#standardSQL\n");
			if (at > -1) {
				dataSourceType = DataSourceType.GoogleBigQueryStandard;
				this.query = query.substring(at);
			}
		}
	}

	public String getJobId()
	{
		return jobId;
	}

	/**
	 * @param jobId the jobId to set
	 */
	public void setJobId(String jobId)
	{
		this.jobId = jobId;
	}

	/**
	 * @return the pageToken
	 */
	public String getPageToken()
	{
		return pageToken;
	}


	/**
	 * @param pageToken the pageToken to set
	 */
	public void setPageToken(String pageToken)
	{
		this.pageToken = pageToken;
	}


	@Override
	public void initResultFormat(RestSession session)
	{
		resultFormat = ResultCallback.create(getParameterCount());
		List columns = getColumnNames();
		if (getParameterCount() > 0) {
			TypeInfoList types = session.getDriver().getTypeInfoList();
			Iterator params = getParameters();
			for (int i = 0; i < getParameterCount(); i++) {
				// Without a parameter iterator the names default to p1, p2, and so on.
				String name = (params == null) ? "p" + (i + 1) : (String) params.next();
				resultFormat.names[i] = name;
				// Parameter i takes the type named by column i, so there must be at least as many
				// column names as parameters.
				resultFormat.types[i] = (ColumnType) types.getTypeInfo((String)columns.get(i)).getColumnType();
				resultFormat.nullable[i] = 1;
				resultFormat.modes[i] = 1;
			}
		}
	}
	
	/** returns the index after the case-insensitive prefix (CR LF counted as LF), or -1 if the string does not start with it */
	private static int begins(String string, String prefix)
	{
		if (string  == null || prefix == null)
			return -1;
		if (string.length() < prefix.length())
			return -1;
		int si = 0, sLimit = string.length();
		int pi = 0, pLimit = prefix.length();
		while (si < sLimit && pi < pLimit) {
			char sch = string.charAt(si);
			char pch = prefix.charAt(pi);
			// A CR, alone or followed by LF, matches one LF, so the marker matches CR LF text as
			// well as LF text.
			if (sch == '\r') {
				if (si + 1 < sLimit && string.charAt(si + 1) == '\n')
					si++;
				sch = '\n';
			}
			if (pch == '\r') {
				if (pi + 1 < pLimit && prefix.charAt(pi + 1) == '\n')
					pi++;
				pch = '\n';
			}
			if (pch != sch && Character.toLowerCase(pch) != Character.toLowerCase(sch))
				return -1;
			si++;
			pi++;
		}
		// si counts raw characters: "#legacySQL\r\nSELECT" gives 12, not the prefix length 11.
		return si;
	}
	
}
