package dratalix.phoenix6_00_1096.sql.lib;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * Buffered output stream of a socket connection; a frame goes out on flush.
 */
public class FrameOutputStream extends BufferedOutputStream {

    public FrameOutputStream(OutputStream out) {
        super(out, 8192);
    }
}
