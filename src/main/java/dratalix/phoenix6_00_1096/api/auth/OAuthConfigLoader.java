/*
 * Loads OAuth client settings once per schema name and caches them. getInstance creates a loader
 * on the first request for a schema, then load reads an encrypted resource, decrypts it through
 * CryptoProvider and parses the JSON. parseConfig fills a map of OAuthConfig entries keyed by name
 * from the "oAuth" array and records "oAuthAppResolver". I/O failures become ErrorFactory error
 * 9900.
 */
package dratalix.phoenix6_00_1096.api.auth;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.CryptoProvider;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;

public class OAuthConfigLoader
{
    /**
     * Shared by all callers and touched only inside the synchronized getInstance.
     */
    private static Map<String, OAuthConfigLoader> mInstances_p=new HashMap<>();
    private final Map<String, OAuthConfig> mConfig_p;
    private String appResolver=null;

    private OAuthConfigLoader()
    {
        mConfig_p=new HashMap<>();
    }

    public static synchronized OAuthConfigLoader getInstance(final String schemaName_p)
    {
        OAuthConfigLoader oauthConfig=mInstances_p.get(schemaName_p);
        // The loader is cached only after load returns, so a load that throws leaves nothing
        // cached and the next call tries again.
        if(oauthConfig==null)
        {
            oauthConfig=new OAuthConfigLoader();
            oauthConfig.load(schemaName_p);
            mInstances_p.put(schemaName_p, oauthConfig);
        }

        return oauthConfig;
    }

    void load(final String name)
    {
        try(final InputStream stream_p=openConfigStream(name))
        {
            // Without the resource the loader stays empty: getConfig returns null for every name
            // and getAppResolver returns null.
            if(stream_p!=null)
            {
                final String encrypted_p=new String(StringUtils.readFully(stream_p, null), StringUtils.CHARSET);
                if(encrypted_p!=null)
                {
                    parseConfig(CryptoProvider.getInstance().decrypt(encrypted_p));
                }
            }
        }
        catch(final IOException io_p)
        {
            throw ErrorFactory.create(null, io_p, 9900);
        }
        catch(final URISyntaxException ex_p)
        {
            throw ErrorFactory.wrap(ex_p);
        }
    }

    InputStream openConfigStream(final String schema_p) throws URISyntaxException
    {
        // The schema name is lower-cased, e.g. "Sales" reads
        // "/dratalix/jdbc/sales/oauth2/oauth2.dat".
        return RestSession.findResourceStream(null, (TraceLogger2)null, String.format("/dratalix/jdbc/%s/oauth2/oauth2.dat", schema_p.toLowerCase()));
    }

    private void parseConfig(final String config_p)
    {
        try
        {
            final JsonNode data_p=StringUtils.MAPPER.readTree(config_p);
            final JsonNode oauths_p=data_p.get("oAuth");
            // A missing or non-array "oAuth" value leaves the map empty, but the resolver is still
            // read.
            if(oauths_p!=null && oauths_p.isArray())
            {
                final Iterator<JsonNode> iter_p=oauths_p.elements();
                while(iter_p.hasNext())
                {
                    final OAuthConfig current_p=new OAuthConfig(iter_p.next());
                    // A later entry with the same name replaces an earlier one.
                    mConfig_p.put(current_p.getName(), current_p);
                }
            }
            final JsonNode resolver_p=data_p.get("oAuthAppResolver");
            // An absent key gives null rather than an empty string.
            appResolver=(resolver_p!=null)?resolver_p.asText():null;
        }
        catch(final IOException io_p)
        {
            throw ErrorFactory.create(null, io_p, 9900);
        }
    }

    public OAuthConfig getConfig(final String name_p)
    {
        return mConfig_p.get(name_p);
    }

    public String getAppResolver()
    {
        return appResolver;
    }

}
