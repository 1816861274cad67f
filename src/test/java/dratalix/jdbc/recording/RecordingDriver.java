package dratalix.jdbc.recording;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import dratalix.jdbc.base6_00_000569.BaseDriver;

/**
 * The test driver of key "Recording": URLs jdbc:dratalix:recording:..., connections of
 * RecordingImplConnection.
 */
public class RecordingDriver extends BaseDriver {

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
