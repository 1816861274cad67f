/*
 * Writes a report to a Writer; setLogger supplies the ApiLogger an implementation may use.
 */
package dratalix.phoenix6_00_1096.api;

import java.io.Writer;

public interface ReportWriter {
	public void setLogger(ApiLogger log);
	public void writeTo(Writer w) throws Exception;
}
