/*
 * Checks that HttpClientConfigurer takes its proxy and timeouts from connection properties.
 * options declares four properties with QueryPropertiesBuilder and builds a ConnectionProperties
 * from name/value pairs. The test then reads the values back from the RequestConfig the configurer
 * builds.
 */
package dratalix.phoenix6_00_1096.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Properties;

import org.apache.http.client.config.RequestConfig;
import org.junit.jupiter.api.Test;

import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.props.QueryPropertiesBuilder;

class HttpClientConfigurerTest {

    private static ConnectionProperties options(String... pairs) {
        QueryPropertiesBuilder definitions = new QueryPropertiesBuilder();
        // Port values are limited to 0 to 65535. wstimeout defaults to 120, and its upper bound
        // 2147483 times 1000 still fits in an int.
        definitions.addStringProperty("proxyhost", "pxhn", 1, null, 0, Integer.MAX_VALUE, null);
        definitions.addIntegerProperty("proxyport", "pxpt", 1, null, 0, 65535, null);
        definitions.addBooleanProperty("usesystemproxyoptions", "pxup", 8, Boolean.TRUE, null);
        definitions.addIntegerProperty("wstimeout", "wst", 0, Integer.valueOf(120), 0, 2147483, null);
        Properties given = new Properties();
        // The arguments are read as name, value pairs, so an odd count would index past the end of
        // the array.
        for (int i = 0; i < pairs.length; i += 2)
            given.setProperty(pairs[i], pairs[i + 1]);
        return definitions.build(null, null, given);
    }

    @Test
    void proxyAndTimeoutComeFromTheConnectionProperties() {
        HttpClientConfigurer config = new HttpClientConfigurer(null, options("proxyhost", "proxy.lan", "proxyport", "3128", "wstimeout", "30"));
        RequestConfig https = config.getSslRequestConfig();
        assertEquals("proxy.lan", https.getProxy().getHostName());
        assertEquals(3128, https.getProxy().getPort());
        // wstimeout is given in seconds and becomes milliseconds for both the socket and connect
        // timeouts: 30 becomes 30000.
        assertEquals(30000, https.getSocketTimeout());
        assertEquals(30000, https.getConnectTimeout());
        // The default request config is the very same instance as the SSL one.
        assertSame(https, config.getDefaultRequestConfig());
    }
}
