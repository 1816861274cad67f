/*
 * Changes only how string values are written in GoogleBigQueryUnsafeKeyValueJsonifier's output;
 * everything else is inherited.
 */
package dratalix.jdbc.googlebigquery.adapter;

import dratalix.phoenix6_00_1096.api.data.VarCharValue;

@SuppressWarnings("checkstyle:hideutilityclassconstructor")
class GoogleBigQuerySafeKeyValueJsonifier extends GoogleBigQueryUnsafeKeyValueJsonifier {
    static final GoogleBigQuerySafeKeyValueJsonifier instance = new GoogleBigQuerySafeKeyValueJsonifier();

    @Override
    protected void appendString(StringBuilder sb, VarCharValue entry) {
        final String original = entry.getData();
        /* Closing braces and backslashes are escaped with a backslash. */
        final int len = original.length();
        for (int i = 0; i < len; i++) {
            char chr = original.charAt(i);
            // The switch only adds a prefix, and every character is then appended once, so a}b
            // becomes a\}b; no surrounding quotes are added.
            switch (chr) {
                case '\\':
                case '}': {
                    sb.append('\\');
                    break;
                }
            }
            sb.append(chr);
        }
    }
}
