package dratalix.phoenix6_00_1096.jdbc;

import java.sql.SQLException;

import dratalix.jdbc.base6_00_000569.EscapeTranslator;
import dratalix.jdbc.base6_00_000569.NativeEscape;

/**
 * The escape translator of a cloud connection. Its statement text reaches the engine as it is;
 * a driver whose engine needs another form overrides translateNativeEscape.
 */
public class EscapeTranslatorImpl extends EscapeTranslator {

    public EscapeTranslatorImpl(CloudConnectionBase connection) {
        super(connection.getExceptions());
    }

    @Override
    public String translateNativeEscape(NativeEscape escape) throws SQLException {
        return escape.getText();
    }
}
