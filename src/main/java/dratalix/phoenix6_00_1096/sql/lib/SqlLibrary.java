package dratalix.phoenix6_00_1096.sql.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds library files of a database: a file relative to the database directory first, then a
 * class path resource of the same name.
 */
public class SqlLibrary implements ResourceProvider {

    private final File directory;

    public SqlLibrary(File directory) {
        this.directory = directory;
    }

    @Override
    public InputStream getInputStream(String name) throws IOException {
        File file = new File(name);
        if (!file.isAbsolute() && directory != null)
            file = new File(directory, name);
        if (file.exists())
            return new FileInputStream(file);
        InputStream in = SqlLibrary.class.getClassLoader().getResourceAsStream(name);
        if (in == null)
            throw new FileNotFoundException(name);
        return in;
    }
}
