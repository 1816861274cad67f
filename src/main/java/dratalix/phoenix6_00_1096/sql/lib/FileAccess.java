package dratalix.phoenix6_00_1096.sql.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the database's files (.config, .map, .native) in the file system.
 */
public class FileAccess implements ResourceProvider {

    public boolean exists(String name) {
        return new File(name).exists();
    }

    public boolean delete(String name) {
        return new File(name).delete();
    }

    @Override
    public InputStream getInputStream(String name) throws IOException {
        return new FileInputStream(name);
    }

    /**
     * Creates the parent directories first, so a new database path can be written.
     */
    public OutputStream openOutputStream(String name, boolean append) throws IOException {
        File parent = new File(name).getAbsoluteFile().getParentFile();
        if (parent != null)
            parent.mkdirs();
        return new FileOutputStream(name, append);
    }

    public boolean isFileBased() {
        return true;
    }
}
