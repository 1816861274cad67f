/*
 * Checks that MetaMapBuilder.makeUniqueName turns raw names into upper-case identifiers and
 * numbers any clash. All calls share one set of used names, so each assertion depends on the names
 * that the earlier ones added.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MetaMapBuilderTest {

    /**
     * The returned settings always upper-case. specialChars picks how invalid characters are
     * handled (2 replaces them, 0 strips them, as the assertions show), and keywordSuffix is
     * appended to names that are keywords.
     */
    private static MapSettings settings(final int specialChars, final String keywordSuffix) {
        return new MapSettings() {
            public int getSpecialCharBehavior() { return specialChars; }
            public boolean isUppercaseIdentifiers() { return true; }
            public String getKeywordConflictSuffix() { return keywordSuffix; }
        };
    }

    @Test
    void uniqueNamesAreSqlIdentifiersThatDoNotClash() {
        Set<String> used = new HashSet<String>();
        MapSettings replace = settings(2, "_KW");
        // a project:dataset name becomes an identifier; keywords take the suffix
        assertEquals("MY_PROJECT_DS", MetaMapBuilder.makeUniqueName(replace, "my-project:ds", used, true));
        assertEquals("_9LIVES", MetaMapBuilder.makeUniqueName(replace, "9lives", used, true));
        assertEquals("SELECT_KW", MetaMapBuilder.makeUniqueName(replace, "select", used, true));
        // a taken name is numbered from its stem
        assertEquals("MY_PROJECT_DS_1", MetaMapBuilder.makeUniqueName(replace, "my_project_ds", used, true));
        // MY_PROJECT_DS_1 is already taken, so the suffix is cut back to the stem MY_PROJECT_DS
        // and counting goes on to _2, rather than giving MY_PROJECT_DS_1_1.
        assertEquals("MY_PROJECT_DS_2", MetaMapBuilder.makeUniqueName(replace, "MY_PROJECT_DS_1", used, true));
        // strip drops the characters that cannot stand in an identifier
        assertEquals("MYPROJECTDS", MetaMapBuilder.makeUniqueName(settings(0, null), "my-project:ds", used, true));
    }
}
