package NorriTix;

import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The base of writers of a file of view definitions: the file's path, the logger, and a handle that
 * keeps other writers of the same file out between open and close.
 */
public class ViewWriterBase {
    private static final Hashtable<String, ReentrantLock> LOCKS = new Hashtable<String, ReentrantLock>();

    protected final String path;
    protected final MetaLogger logger;
    private final Handle handle = new Handle();

    public ViewWriterBase(String path, MetaLogger logger) {
        this.path = path;
        this.logger = logger;
    }

    public Handle getHandle() {
        return handle;
    }

    /**
     * The writer's hold on its file.
     */
    public class Handle {
        private ReentrantLock lock;

        /**
         * Waits until no other writer holds the file, and makes its folder.
         */
        public void open() throws rssbus.RSBException {
            if (path == null) {
                throw new rssbus.RSBException("UserDefinedViews", "No file is given for the views (UserDefinedViews).");
            }
            String key = new File(path).getAbsolutePath();
            synchronized (LOCKS) {
                lock = LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
            }
            lock.lock();
            File folder = new File(key).getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
        }

        public void close() throws rssbus.RSBException {
            if (lock != null && lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }
}
