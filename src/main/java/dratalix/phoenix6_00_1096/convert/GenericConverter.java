package dratalix.phoenix6_00_1096.convert;

import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.TypedValue;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;

/**
 * Stateless singleton for the types without a converter of their own: a simple value is passed
 * on as it is, a composite value (object, array) as its JSON text.
 */
public class GenericConverter extends AbstractValueConverter {

    private static final GenericConverter INSTANCE = new GenericConverter();

    public static GenericConverter getInstance() {
        return INSTANCE;
    }

    private GenericConverter() {

    }

    @Override
    public Object convert(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        return dataElement instanceof TypedValue ? ((TypedValue<?>) dataElement).getData()
                : dataElement.appendTo(new StringBuilder(), false).toString();
    }
}
