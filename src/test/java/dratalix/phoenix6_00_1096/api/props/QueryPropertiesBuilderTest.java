package dratalix.phoenix6_00_1096.api.props;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dratalix.phoenix6_00_1096.api.ConversionException;

class QueryPropertiesBuilderTest {

    /** A few properties registered the way the session template registers them. */
    private static QueryPropertiesBuilder builder() {
        QueryPropertiesBuilder b = new QueryPropertiesBuilder();
        b.addStringProperty("_userhash", null, 9, "", 0, Integer.MAX_VALUE, BasePropertyProvider.UserHashUpdater.INSTANCE);
        b.addSecretProperty("clientsecret", "clse", 1, null);
        b.addStringProperty("databasename", "db", 3, null, 0, Integer.MAX_VALUE, null);
        b.addSecretProperty("password", "pwd", 9, MandatoryRule.INSTANCE);
        b.addStringProperty("Project", "proj", 16, null, 0, Integer.MAX_VALUE, null);
        b.addEnumProperty("Syntax", "syn", 0, "Standard", new String[] {"Standard", "Legacy"}, null);
        b.addBooleanProperty("UseQueryCache", "uqc", 0, Boolean.TRUE, null);
        b.addIntegerProperty("wstimeout", "wst", 0, Integer.valueOf(120), 0, 2147483, null);
        return b;
    }

    @Test
    void namesAndAliasesIgnoreCaseAndDefaultsFillTheRest() {
        ConnectionProperties p = builder().build(null, "proj=p1;WSTIMEOUT=30;syn=legacy", null);
        assertEquals("p1", p.getString("project"));
        assertEquals(30, p.getInteger("wstimeout").intValue());
        // an enum is held as the index of its value
        assertEquals(1, p.getInteger("Syntax").intValue());
        assertEquals("Legacy", p.getString("syntax"));
        assertTrue(p.isEnabled("UseQueryCache"));
        assertEquals((short) 0, builder().findProperty("syntax").getDefaultValue());
        assertFalse(p.isDirty());
        p.set("wst", "60");
        assertTrue(p.isDirty());
    }

    @Test
    void valuesOutsideTheirRangeOrChoicesAreRejected() {
        assertThrows(ConversionException.class, () -> builder().build(null, "wst=9999999", null));
        assertThrows(ConversionException.class, () -> builder().build(null, "syn=Modern", null));
    }

    @Test
    void hooksCheckOnlyGivenValues() {
        assertNull(builder().build(null, "proj=p", null).getChars("password"));
        assertThrows(ConversionException.class, () -> builder().build(null, "proj=p;pwd=''", null));
    }

    @Test
    void storedOptionsKeepNoSecretAndCompareEqualAfterReopen() {
        String connect = "proj=p;db=maps;clse=s3cret";
        String stored = builder().build(null, connect, null).getOptionString();
        assertFalse(stored.contains("s3cret"));
        assertTrue(stored.startsWith("_userhash="));
        // what MetaContext compares when the map file is opened again (error 9091 on a mismatch)
        assertEquals(builder().build(null, stored, null).getNormalizedString(),
            builder().build(null, stored + ";" + connect, null).getNormalizedString());
        // another secret is another user
        assertFalse(builder().build(null, stored, null).getNormalizedString().equals(
            builder().build(null, stored + ";clse=other", null).getNormalizedString()));
    }
}
