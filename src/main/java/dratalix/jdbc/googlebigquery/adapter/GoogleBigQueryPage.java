package dratalix.jdbc.googlebigquery.adapter;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import dratalix.phoenix6_00_1096.api.core.AbstractQuery;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.ResponseFormat;
import dratalix.phoenix6_00_1096.api.core.StringUtils;

class GoogleBigQueryPage extends AbstractQuery {

	private HttpPost postRequest;
	private String urlTemplate;

	protected GoogleBigQueryPage(RestSession session, GoogleBigQueryReader reader, String url, String urlTemplate, GoogleBigQueryBuilder qbuilder) {
		super(session, reader);
		this.postRequest = new HttpPost(url);
		this.postRequest.setHeader(StringUtils.CONTENT_TYPE_HEADER);
		this.postRequest.setHeader(StringUtils.ACCEPT_HEADER);
		this.postRequest.setHeader(StringUtils.ACCEPT_ENCODING_HEADER);
		this.postRequest.setHeader("User-Agent", "Example Vendor GoogleBigQuery Driver (gzip)");
		String request = qbuilder.getRequest();
		this.postRequest.setEntity(new ByteArrayEntity(request.getBytes(StringUtils.CHARSET)));
		this.urlTemplate = urlTemplate;
		try {
			if (!this.statement.isClosed()) {
				this.response = session.executeRequestWithMode(this.postRequest, RequestType.SELECT, null, ResponseFormat.STREAM_JSON, "firstPage");
			}
		} catch (Exception exp) {
			this.error = exp;
		}
		this.started = true;
	}

	void poll(RestSession session, String jobId) {
		HttpGet getRequest = new HttpGet(this.urlTemplate.replace("{jobId}", jobId));
		getRequest.setHeader(StringUtils.ACCEPT_HEADER);
		getRequest.setHeader(StringUtils.ACCEPT_ENCODING_HEADER);
		getRequest.setHeader("User-Agent", "Example Vendor GoogleBigQuery Driver (gzip)");
		try {
			if (!this.statement.isClosed()) {
				this.response = session.executeRequestWithMode(getRequest, RequestType.SELECT, null, ResponseFormat.STREAM_JSON, "poll");
			}
		} catch (Exception exp) {
			this.error = exp;
		}
	}
}
