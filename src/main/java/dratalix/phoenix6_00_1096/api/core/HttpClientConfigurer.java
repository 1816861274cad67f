package dratalix.phoenix6_00_1096.api.core;

import java.io.File;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContextBuilder;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;

/**
 * Sets up the HTTP client of a session from its connection properties:
 * <ul>
 * <li>wstimeout: connect and read timeout in seconds (0: none);</li>
 * <li>proxyhost, proxyport (default 80), proxyuser, proxypassword: the proxy of all requests;
 * without proxyhost and with usesystemproxyoptions, the JVM's http.proxyHost/http.proxyPort for
 * http and https.proxyHost/https.proxyPort for https requests;</li>
 * <li>truststore, truststorepassword: the certificates to trust (else the JVM's, which honour
 * javax.net.ssl.trustStore); validateservercertificate=false trusts any certificate and host;
 * hostNameInCertificate: the name the certificate must carry instead of the host's;
 * keystore, keystorepassword: the client's own certificate.</li>
 * </ul>
 * The proxy goes into the request configs, so that the session can leave it out for hosts in
 * http.nonProxyHosts.
 */
public class HttpClientConfigurer {

    private final ConnectionProperties options;
    private final RequestConfig baseConfig;
    private final RequestConfig defaultConfig;
    private final RequestConfig sslConfig;

    public HttpClientConfigurer(AbstractApiDriver driver, ConnectionProperties options) {
        this.options = options;
        Integer timeout = options.getInteger("wstimeout");
        int millis = timeout == null ? 0 : timeout.intValue() * 1000;
        this.baseConfig = RequestConfig.custom().setConnectTimeout(millis).setSocketTimeout(millis).build();

        String host = options.getString("proxyhost");
        if (!StringUtils.isEmpty(host)) {
            Integer port = options.getInteger("proxyport");
            this.defaultConfig = withProxy(host, port == null ? "80" : port.toString());
            this.sslConfig = this.defaultConfig;
        } else if (options.isEnabled("usesystemproxyoptions")) {
            this.defaultConfig = withProxy(System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort", "80"));
            this.sslConfig = withProxy(System.getProperty("https.proxyHost"), System.getProperty("https.proxyPort", "443"));
        } else {
            this.defaultConfig = null;
            this.sslConfig = null;
        }
    }

    private RequestConfig withProxy(String host, String port) {
        return StringUtils.isEmpty(host) ? null
            : RequestConfig.copy(baseConfig).setProxy(new HttpHost(host, Integer.parseInt(port.trim()))).build();
    }

    /**
     * Sets the timeouts, the proxy credentials and the TLS settings on the builder.
     */
    public void configure(HttpClientBuilder builder) {
        builder.setDefaultRequestConfig(baseConfig);

        String user = options.getString("proxyuser");
        if (!StringUtils.isEmpty(user) && !StringUtils.isEmpty(options.getString("proxyhost"))) {
            BasicCredentialsProvider credentials = new BasicCredentialsProvider();
            char[] password = options.getChars("proxypassword");
            credentials.setCredentials(new AuthScope(defaultConfig.getProxy()),
                new UsernamePasswordCredentials(user, password == null ? "" : new String(password)));
            builder.setDefaultCredentialsProvider(credentials);
        }

        boolean validate = !Boolean.FALSE.equals(options.getBoolean("validateservercertificate"));
        String trustStore = options.getString("truststore");
        String keyStore = options.getString("keystore");
        String certHost = options.getString("hostNameInCertificate");
        if (validate && StringUtils.isEmpty(trustStore) && StringUtils.isEmpty(keyStore) && StringUtils.isEmpty(certHost))
            return;

        try {
            SSLContextBuilder ssl = new SSLContextBuilder();
            if (!validate)
                ssl.loadTrustMaterial(null, (chain, authType) -> true);
            else if (!StringUtils.isEmpty(trustStore))
                ssl.loadTrustMaterial(new File(trustStore), options.getChars("truststorepassword"));
            if (!StringUtils.isEmpty(keyStore)) {
                char[] password = options.getChars("keystorepassword");
                ssl.loadKeyMaterial(new File(keyStore), password, password);
            }
            HostnameVerifier verifier = !validate ? NoopHostnameVerifier.INSTANCE
                : StringUtils.isEmpty(certHost) ? new DefaultHostnameVerifier()
                : (host, session) -> new DefaultHostnameVerifier().verify(certHost, session);
            builder.setSSLSocketFactory(new SSLConnectionSocketFactory(ssl.build(), verifier));
        } catch (Exception e) {
            throw ErrorFactory.wrap(e, "Cannot set up TLS: " + e.getMessage());
        }
    }

    /**
     * The config of http requests, or null when they go without a proxy.
     */
    public RequestConfig getDefaultRequestConfig() {
        return defaultConfig;
    }

    /**
     * The config of https requests, or null when they go without a proxy.
     */
    public RequestConfig getSslRequestConfig() {
        return sslConfig;
    }
}
