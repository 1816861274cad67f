/*
 * Serves as the shared base of the drivers. processArgs sends command-line switches to a banner,
 * an interactive portal, a JSON type dump or a JSON model dump. Both dumps build a Jackson tree
 * and pass it to sendJson, which writes to a host:port socket or to standard output. register adds
 * a driver to DriverManager and its API parts to MetaContext. startPortal stores the session that
 * awaitPortal later waits on, so startPortal must be called first.
 */
package dratalix.phoenix6_00_1096.api;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import dratalix.jdbc.base6_00_000569.BaseConnectionProperties;
import dratalix.jdbc.base6_00_000569.BaseDriver;
import dratalix.phoenix.api.core.JsonWriter;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.metadata.NativeMetaDatabase;
import dratalix.phoenix6_00_1096.api.props.BasePropertyDefinitions;
import dratalix.phoenix6_00_1096.api.props.BasePropertyProvider;
import dratalix.phoenix6_00_1096.api.props.QueryPropertiesBuilder;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.TypeInfoList;
import dratalix.phoenix6_00_1096.api.zephyr.DriverBase;
import dratalix.phoenix6_00_1096.api.zephyr.ParameterExpander;
import dratalix.phoenix6_00_1096.jdbc.CloudDriver;
import dratalix.phoenix6_00_1096.portal.PortalSession;
import dratalix.util6_00_000303.Defaults;

/**
 * Base class of the Phoenix JDBC drivers: handles the command line arguments,
 * starts the portal and registers the driver implementations.
 */
public abstract class PhoenixDriver extends dratalix.phoenix6_00_1096.jdbc.CloudDriver
{
	/**
	 * Set only by startPortal, which replaces any earlier session here; awaitPortal dereferences
	 * it.
	 */
	private dratalix.phoenix6_00_1096.portal.PortalSession portal;

	/**
	 * Process the command line arguments.
	 */
	protected void processArgs(String[] args)
	{
		if (args.length > 0)
		{
			// Only the first argument picks the mode, and it is lowercased, so "-PORTAL" and
			// "/Version" both match; every matched mode returns before the closing banner.
			String arg = args[0].toLowerCase();
			if (arg.matches("(-|--|/)portal"))
			{
				BaseDriver.printBanner(this);
				new PortalSession(this, false).run();
				return;
			}
			// matches tests the whole string, so this accepts -v, --v, /v, -version, --version and
			// /version, but not "-verbose".
			if (arg.matches("(-|--|/)v(ersion)?"))
			{
				BaseDriver.printBanner(this);
				return;
			}
			if (arg.matches("--types"))
			{
				printTypeInfo(this, args.length > 1 ? args[1] : null);
				return;
			}
			// --model needs at least four arguments, giving dita, long and url, with an optional
			// fifth for the socket; with fewer it falls through to the banner alone.
			if (arg.matches("--model") && args.length >= 4)
			{
				runModelDump(args[1], args[2], args[3], args.length == 4 ? null : args[4]);
				return;
			}
		}
		BaseDriver.printBanner(this);
	}

	/**
	 * Builds, configures and runs a new session each call, and returns run's int result.
	 */
	public int startPortal(int port, char[] user, char[] password)
	{
		portal = new PortalSession(this, true);
		portal.configure(port, user, password);
		return portal.run();
	}

	public void awaitPortal()
	{
		portal.await();
	}

	/**
	 * Print command line usage of a Phoenix driver.
	 */
	protected static void printUsage(PhoenixDriver du)
	{
		BaseDriver.printBanner(du);
	}
	
	/**
	 * runModelDump uses these system properties to pass its two inputs to the connection, and
	 * reads dd.emit back while that connection is open.
	 */
	public static final String DITA_PROPERTY = "dd.dita";
	public static final String LONG_PROPERTY = "dd.long";
	public static final String EMIT_PROPERTY = "dd.emit";

	private static void runModelDump(String dita, String longd, String url, String socket)
	{
		// The old values are saved so the finally block can restore or remove them, leaving the
		// JVM properties as they were even after an SQLException.
		String olddita = System.getProperty(DITA_PROPERTY);
		String oldlong = System.getProperty(LONG_PROPERTY);
		String oldemit = System.getProperty(EMIT_PROPERTY);

		System.setProperty(DITA_PROPERTY, dita);
		System.setProperty(LONG_PROPERTY, longd);
		// dd.emit starts empty; if nothing writes it, "".split("\n") yields one empty string, so
		// the list holds a single "" entry.
		System.setProperty(EMIT_PROPERTY, "");

		ObjectNode json = StringUtils.mp.createObjectNode();
		ArrayNode list = StringUtils.mp.createArrayNode();
		json.set("list", list);
		try
		{
			try (Connection conn = DriverManager.getConnection(url))
			{
				for(String line : System.getProperty(EMIT_PROPERTY).split("\n"))
					list.add(line);
			}
		}
		catch(SQLException e)
		{
			// Only SQLException is caught here: the list stays empty and the JSON is still sent
			// below, while any other exception propagates after the finally block.
			e.printStackTrace(System.err);
		}
		finally
		{
			if (olddita == null) System.getProperties().remove(DITA_PROPERTY);
			else System.setProperty(DITA_PROPERTY, olddita);
			if (oldlong == null) System.getProperties().remove(LONG_PROPERTY);
			else System.setProperty(LONG_PROPERTY, oldlong);
			if (oldemit == null) System.getProperties().remove(EMIT_PROPERTY);
			else System.setProperty(EMIT_PROPERTY, oldemit);
		}
		sendJson(json, socket);
	}

	private static void printTypeInfo(PhoenixDriver d, String socket)
	{
		// One JSON object keyed by type name; json.set replaces an existing key, so a repeated
		// type name keeps only its last entry.
		AbstractApiDriver api = MetaContext.getApiDriver(d);
		TypeInfoList types = api.getTypeInfoList();
		NativeMetaDatabase meta = api.describeSchema(
			new MetaContext(api.getCatalog(), "", Defaults.create()),
			new QueryPropertiesBuilder(MetaContext.getPropertyDefinitions(api.getUrl()).getSettings()).build(api, "", null));
		ObjectNode json = StringUtils.mp.createObjectNode();
		for(int i = 0; i < types.getCount(); i++)
		{
			TypeInfo type = types.get(i);
			ObjectNode t = StringUtils.mp.createObjectNode();
			json.set(type.getName(), t);
			t.put("DATA_TYPE", type.getDataType().getJdbcType());
			t.put("PRECISION", type.getPrecision());
			// The same index i selects both the type and the described-schema row, pairing them by
			// position; putValue drops any value that is not a String, Integer or Boolean.
			putValue(t, "LITERAL_PREFIX", meta.getSchemaName(i));
			putValue(t, "LITERAL_SUFFIX", meta.getTableName(i));
			putValue(t, "CREATE_PARAMS", meta.getColumnLabel(i));
			putValue(t, "NULLABLE", meta.getRadix(i));
			putValue(t, "CASE_SENSITIVE", meta.isCaseSensitive(i));
			putValue(t, "SEARCHABLE", meta.getSearchability(i));
			putValue(t, "UNSIGNED_ATTRIBUTE", meta.isSigned(i));
			putValue(t, "FIXED_PREC_SCALE", meta.isReadOnly(i));
			putValue(t, "AUTO_INCREMENT", meta.isWritable(i));
			putValue(t, "LOCAL_TYPE_NAME", meta.getCatalogName(i));
			putValue(t, "MINIMUM_SCALE", meta.getDisplaySize(i));
			putValue(t, "MAXIMUM_SCALE", meta.getNullability(i));
			putValue(t, "NUM_PREC_RADIX", meta.getFetchSize(i));
			t.put("SQL_DATA_TYPE", meta.getRowIdLifetime(i));
			// ORDINAL keeps the type's list position, since the keys of the JSON object are names.
			t.put("ORDINAL", i);
		}
		sendJson(json, socket);
	}

	/**
	 * Writes the JSON to <code>host:port</code> if given and reachable,
	 * else to standard output.
	 */
	private static void sendJson(JsonNode node, String socket)
	{
		// The socket is given as host:port and split at the first colon. On an IOException or a
		// malformed target the output goes to standard output instead.
		if (socket != null)
		{
			try
			{
				// For "db:9000", i is 2, giving host "db" and port 9000; without a colon i is -1,
				// substring throws StringIndexOutOfBoundsException, which is caught, and the
				// output goes to standard output.
				int i = socket.indexOf(':');
				InetAddress address = InetAddress.getByName(socket.substring(0, i));
				int port = Integer.parseInt(socket.substring(i + 1));
				try (Socket s = new Socket(address, port))
				{
					try (PrintStream out = new PrintStream(s.getOutputStream()))
					{
						JsonWriter.write(out, node, 0);
						out.flush();
						// Keeps the socket open for one second after flushing before the streams
						// close; an interrupt restores the thread's flag instead of failing the
						// send.
						try { Thread.sleep(1000); } catch (InterruptedException e)
							{ Thread.currentThread().interrupt(); }
					}
				}
				// Returning here skips the fallback, which runs only after an error, even one that
				// struck after part of the output had been written.
				return;
			}
			catch (IOException | IndexOutOfBoundsException | NumberFormatException ignored) { }
		}
		JsonWriter.write(System.out, node, -1);
	}

	private static void putValue(ObjectNode t, String key, Object value)
	{
		// null fails every instanceof test, so its key is simply left out.
		if (value instanceof String) t.put(key, (String)value);
		else if (value instanceof Integer) t.put(key, (Integer)value);
		else if (value instanceof Boolean) t.put(key, (Boolean)value);
	}

	/**
	 * Register an implementation of the <code>Api</code> and <code>Driver</code>
	 * contracts.
	 */
	protected final static void register(
		String cat, PhoenixDriver javaDriver, AbstractApiDriver apiDriver, BasePropertyProvider bpp,
		BasePropertyDefinitions bpd, Class<? extends DriverBase> dmc, Class<? extends ParameterExpander> cpe)
	{
		try
		{
			// Any failure of DriverManager registration is swallowed, so the MetaContext
			// registration still runs.
			DriverManager.registerDriver(javaDriver);
		} catch (Exception ignored)
		{
		}
		MetaContext.register(cat, apiDriver, bpp, bpd, dmc, cpe);
	}

	/**
	 * Register an implementation of the <code>Api</code> and <code>Driver</code>
	 * contracts.
	 */
	protected final static void register(
		String cat, PhoenixDriver javaDriver, AbstractApiDriver apiDriver,
		BasePropertyProvider bpp, BasePropertyDefinitions bpd)
	{
		// Registers with null for both optional classes.
		register(cat, javaDriver, apiDriver, bpp, bpd, null, null);
	}

	public final static String getBuildNumber(String base)
	{
		return MetaContext.getBuildNumber(base);
	}

	/**
	 * The schema name is the <code>SCHEMAMAP</code> or <code>DATABASENAME</code>
	 * property if set, else derived from the user, else 'none'.
	 */
	@Override
	protected String getSchemaName(BaseConnectionProperties props)
	{
		String schemaMap = props.get("SCHEMAMAP");
		// An empty string counts as unset, just like null.
		if (schemaMap != null && schemaMap.length() > 0)
			return schemaMap;
		String db = props.get("DATABASENAME");
		if (db != null && db.length() > 0)
			return db;
		String user = props.getProperty("USER");
		if (user == null)
		{
			// With no USER property, the characters from getUserChars serve as the user name.
			char[] pw = props.getUserChars();
			if (pw != null)
				user = new String(pw);
		}
		return user == null ? "none" : toJavaIdentifier(user);
	}

	protected final static String toJavaIdentifier(String user)
	{
		StringBuilder sb = new StringBuilder();
		// Only the text before the first '@' is used; without an '@' the whole string is. For
		// "9j.doe@host" that is "9j.doe": '9' is skipped because no start character has been found
		// yet, 'j' starts the name, '.' is dropped, and the result is "jdoe".
		int i = user.indexOf('@');
		if (i == -1)
			i = user.length();
		for (int j = 0; j < i; j++)
		{
			char c = user.charAt(j);
			if (sb.length() == 0)
			{
				if (Character.isJavaIdentifierStart(c))
					sb.append(c);
			}
			else if (Character.isJavaIdentifierPart(c))
				sb.append(c);
		}
		// If no valid start character was found, "user" is put in front of every identifier-part
		// character, so "123@host" becomes "user123" and "@host" becomes "user".
		if (sb.length() == 0)
		{
			sb.append("user");
			for (int j = 0; j < i; j++)
			{
				char c = user.charAt(j);
				if (Character.isJavaIdentifierPart(c))
					sb.append(c);
			}
		}
		return sb.toString();
	}


	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		// Always throws, so callers cannot get a parent logger from these drivers.
		throw new SQLFeatureNotSupportedException();
	}
}
