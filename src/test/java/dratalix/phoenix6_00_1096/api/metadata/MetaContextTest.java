package dratalix.phoenix6_00_1096.api.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dratalix.jdbc.metatest.MetaTestDriver;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.io.Adapter;
import dratalix.phoenix6_00_1096.api.props.BasePropertyDefinitions;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.type.TypeInfoList;
import dratalix.phoenix6_00_1096.sql.SessionOptions;
import dratalix.phoenix6_00_1096.sql.lib.FileAccess;
import dratalix.phoenix6_00_1096.sql.persist.HsqlProperties;

class MetaContextTest {

    private static final String KEY = "MetaTest";

    /** The config options that MapDatabase keeps in the .config file; all are stored (flag 1). */
    static final class Definitions extends BasePropertyDefinitions {
        Definitions() {
            getSettings().addBooleanProperty("uppercaseidentifiers", null, 1, true, null);
            getSettings().addBooleanProperty("useintegrationnames", null, 1, false, null);
            getSettings().addBooleanProperty("mapsystemcolumnnames", null, 1, false, null);
            getSettings().addChoiceProperty("specialcharbehavior", null, 1, "Strip", SPECIAL_CHAR_VALUES, null);
            getSettings().addStringProperty("keywordconflictsuffix", null, 1, null, 0, 64, null);
        }
    }

    /** A driver whose service is never reached: a context fails once it needs a session. */
    static final class Driver extends AbstractApiDriver {
        Driver() {
            super(KEY);
        }

        @Override
        public RestSession newStatement(Adapter adapter, ConnectionProperties properties,
                ConnectionProperties ifNullProperties, MetaContext storedMetaData) {
            return null;
        }

        @Override
        public NativeMetaDatabase describeSchema(MetaContext storedMetaData, ConnectionProperties dbMetaprops) {
            return null;
        }

        @Override
        public String getVersion() {
            return "1";
        }

        @Override
        public TypeInfoList<?> getTypes() {
            return null;
        }
    }

    private static final Definitions DEFINITIONS = new Definitions();
    private static final Driver DRIVER = new Driver();

    static {
        MetaContext.register(KEY, DRIVER, null, DEFINITIONS, null, null);
    }

    @TempDir
    Path dir;

    @Test
    void registryFindsADriverByKeyInAnyCaseAndKeepsTheFirstEntry() {
        MetaContext.register("METATEST", new Driver(), null, new Definitions(), null, null);

        assertSame(DRIVER, MetaContext.findDriver("metatest"));
        assertSame(DEFINITIONS, MetaContext.getPropertyDefinitions("mEtAtEsT"));
        assertEquals("0042", MetaContext.getBuildNumber("METATEST"));
        assertEquals(MetaTestDriver.class, MetaContext.getDriverClass(KEY));

        assertEquals("????", MetaContext.getBuildNumber("NoSuchDriver"));
        ConversionException e = assertThrows(ConversionException.class,
            () -> MetaContext.getDriverClass("NoSuchDriver"));
        assertEquals(9970, Math.abs(e.getErrorCode()));
    }

    @Test
    void createMapDecidesWhetherTheMapFilesOfAnEarlierConnectionAreKept() throws IOException {
        String base = dir.resolve("map").toString();
        File[] files = {new File(base + ".config"), new File(base + ".script"), new File(base + ".METATEST.native")};

        // NotExist uses the files it finds
        touch(files);
        assertThrows(RuntimeException.class, () -> open(base, "NotExist"));
        for (File f : files)
            assertTrue(f.exists(), f.getName());

        // ForceNew and Session discard them and build the map again
        for (String mode : new String[] {"ForceNew", "Session"}) {
            touch(files);
            assertThrows(RuntimeException.class, () -> open(base, mode));
            for (File f : files)
                assertFalse(f.exists(), mode + ' ' + f.getName());
        }

        // No needs an existing map and creates none
        RuntimeException e = assertThrows(RuntimeException.class, () -> open(base, "No"));
        assertTrue(hasCode(e, 465), e.toString());
        assertFalse(files[0].exists());
    }

    @Test
    void configFileReadsBackTheOptionsAConnectionIsComparedWith() throws IOException {
        MetaContext mc = new MetaContext(KEY, "test", dir.resolve("rt").toString());
        writeConfig(mc, "uppercaseidentifiers=false");

        // a pooled connection passes its user, who gets the schemas of the first user
        ConfigLoader.load(mc, new FileAccess(), null, "alice", false);

        assertEquals(KEY, mc.getMetaMapInfo().getAdapterType());
        assertEquals("Project=p;Dataset=ds", mc.getMetaMapInfo().getSessionOptions());
        assertEquals("uppercaseidentifiers=false", mc.getMetaMapInfo().getConfigOptions());
        assertEquals("P_DS", mc.getSchemaByName("").getDefaultSchemaName());
        assertEquals("P_DS", mc.getSchemaByName("alice").getDefaultSchemaName());
        assertFalse(mc.mapDatabase.isUppercaseIdentifiers());
    }

    @Test
    void aStoredMapRefusesOtherConfigOptions() throws IOException {
        String base = dir.resolve("opt").toString();
        writeConfig(new MetaContext(KEY, "test", base), "uppercaseidentifiers=false");

        RuntimeException e = assertThrows(RuntimeException.class,
            () -> open(base, "NotExist", "uppercaseidentifiers=true"));
        assertTrue(hasCode(e, 9090), e.toString());

        // the same options pass the check; this context then fails only for want of a session
        e = assertThrows(RuntimeException.class, () -> open(base, "NotExist", "uppercaseidentifiers=false"));
        assertFalse(hasCode(e, 9090), e.toString());
        assertTrue(new File(base + ".config").exists());
    }

    private static void writeConfig(MetaContext mc, String configOptions) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new XmlOutput().write(mc, KEY, "", "P_DS", "Project=p;Dataset=ds", configOptions, null, os,
            DEFINITIONS.loadProperties(DRIVER, configOptions));
        Files.write(new File(mc.configFile).toPath(), os.toByteArray());
    }

    private static void open(String base, String createMap) {
        open(base, createMap, null);
    }

    private static void open(String base, String createMap, String configOptions) {
        HsqlProperties p = new HsqlProperties();
        p.setProperty("cloudadapter", KEY);
        p.setProperty("createmap", createMap);
        if (configOptions != null)
            p.setProperty("cloudconfigoptions", configOptions);
        new MetaContext(KEY, "test", base).open(p, new SessionOptions("test", p));
    }

    private static void touch(File[] files) throws IOException {
        for (File f : files)
            f.createNewFile();
    }

    private static boolean hasCode(Throwable e, int code) {
        for (; e != null; e = e.getCause())
            if (e instanceof ConversionException && Math.abs(((ConversionException) e).getErrorCode()) == code)
                return true;
        return false;
    }
}
