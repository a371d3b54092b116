/*
 * Adapts low-level listing callbacks into listener.onEntry calls, rewriting each reported path
 * relative to the session's root path. File and path callbacks stop forwarding once the session is
 * cancelled, and progress and attribute callbacks are ignored. The session is optional and set
 * after construction; without one the root filter is empty and paths pass through with only a
 * trailing slash removed.
 */
package NorriTix;

class ListingCollector extends ListingBase implements ListingCallback {
    private ListingSession session;

    public ListingCollector(ListingContext context) {
        super(context);
    }

    public void setSession(ListingSession session) {
        this.session = session;
    }

    @Override
    protected boolean isSuppressed() {
        return this.session != null && !this.session.isActive();
    }

    @Override
    public void onFileEntry(String path, String name, int type, String id, long size, String version, String owner, String lastModified, String group, boolean isFolder, boolean isExternalizeName, int flags) {
        if (this.listener != null && (this.session == null || !this.session.cancelled)) {
            StringBuilderWrapper filter = new StringBuilderWrapper();
            filter.setValue(this.session != null ? this.session.getRootPath() : "");
            // The root path itself is skipped, so the directory being listed is not reported as
            // its own entry.
            if (!filter.isEqualTo(path)) {
                boolean isDir = path.endsWith("/");
                // The trailing slash marks a directory and is stripped before the root prefix:
                // with root "docs/", "docs/img/" is reported as directory "img".
                if (isDir) {
                    path = path.substring(0, path.length() - 1);
                }
                if (filter.length() > 0 && path.startsWith(filter.getValue())) {
                    path = path.substring(filter.length());
                }
                this.listener.onEntry(path, isDir, size, lastModified, "");
            }
        }
    }

    @Override
    public void onProgress(String name, int offset, int size) {
    }

    @Override
    public void onDirectoryEntry(String name, String lastModified, String owner, boolean isExternalizeName, int size) {
        if (this.listener != null) {
            this.listener.onEntry(name, true, 0L, lastModified, "");
        }
    }

    @Override
    public void onAttribute(String path, String name, String value, String owner, String group) {
    }

    @Override
    public void onPath(String path) {
        // Same trimming as onFileEntry, but no size or modification time is available here.
        if (this.listener != null && (this.session == null || !this.session.cancelled)) {
            StringBuilderWrapper filter = new StringBuilderWrapper();
            filter.setValue(this.session != null ? this.session.getRootPath() : "");
            if (!filter.isEqualTo(path)) {
                boolean isDir = path.endsWith("/");
                if (isDir) {
                    path = path.substring(0, path.length() - 1);
                }
                if (filter.length() > 0 && path.startsWith(filter.getValue())) {
                    path = path.substring(filter.length());
                }
                this.listener.onEntry(path, isDir, 0L, "", "");
            }
        }
    }
}
