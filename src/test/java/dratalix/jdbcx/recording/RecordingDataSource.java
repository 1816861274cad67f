package dratalix.jdbcx.recording;

import dratalix.jdbcx.base6_00_000569.BaseDataSource;

/**
 * The data source of the test driver key "Recording".
 */
public class RecordingDataSource extends BaseDataSource {

    private static final long serialVersionUID = 1L;
}
