package NorriTix;

import java.io.File;

/**
 * A cache database in a SQLite file (cache.db under CacheLocation).
 */
public class FileCacheDatabase extends MemoryCacheDatabase {
    private String path;

    public FileCacheDatabase(String path) {
        this.path = path;
    }

    /**
     * Makes the folder the file goes in.
     */
    public void initialize(ProviderConnection settings, String path) {
        if (!StringUtils.isNullOrEmpty(path)) {
            this.path = path;
            File parent = new File(path).getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
    }

    public String getPath() {
        return path;
    }
}
