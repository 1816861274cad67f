/*
 * Writes a BigQuery value as JSON using only the element's own appendTo text, without consulting
 * column metadata; a null element, or one typed Null, becomes null.
 */
package dratalix.jdbc.googlebigquery.adapter;

import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.convert.ValueConverter;

class GoogleBigQueryRawJsonifier implements ValueConverter {
    static final GoogleBigQueryRawJsonifier instance = new GoogleBigQueryRawJsonifier();

    public String convert(RestSession session, ColumnMetadata metadata, DataElement element, long p, int s) {
        if (element == null || element.getType() == DataType2.Null) {
            return "null";
        }
        // Each call uses a fresh builder and returns appendTo's result directly, ignoring p and s.
        return element.appendTo(new StringBuilder(), false).toString();
    }

    @Override
    public Object convertToObject(RestSession session, ColumnMetadata metadata, DataElement element, long p, int s) {
        return convert(session, metadata, element, p, s);
    }
}
