/*
 * Gives callers message localization, execution of an HTTP request into an ApiResponse, and
 * level-checked logging.
 */
package dratalix.phoenix6_00_1096.api;

import java.util.logging.Level;

import org.apache.http.client.methods.HttpRequestBase;

public interface ApiLogger {

	String localize(String key);

	ApiResponse execute(HttpRequestBase httpRequestBase);

	boolean isLoggable(Level level);

	void log(Level level, String message);

}
