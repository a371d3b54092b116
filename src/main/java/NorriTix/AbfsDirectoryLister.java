/*
 * Lists the immediate children of a directory in an ADLS Gen2 filesystem. It sends paged GET
 * requests through the transport and feeds each JSON response to a parser that calls back into
 * handle for every element under /json/paths/. listPaths and buildQuery set basePath and
 * usingDirectoryFilter, which handle then reads while appending to the shared entries list. Paging
 * goes on while the x-ms-continuation response header is present. entries and singleFileResult are
 * never reset, so a second listPaths call on the same instance also returns the earlier results.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

class AbfsDirectoryLister implements ContextHandler {
    private final ArrayList<ListingEntry> entries = new ArrayList();
    private final RequestBuilder transport;
    private final ConnectionConfig settings;
    private String basePath;
    private boolean usingDirectoryFilter = false;
    private boolean singleFileResult;

    public AbfsDirectoryLister(RequestBuilder transport, ConnectionConfig settings) {
        this.transport = transport;
        this.settings = settings;
    }

    public ArrayList<ListingEntry> listPaths(String path) throws RSBException {
        if (!StringUtils.isNullOrEmpty(path)) {
            // Normalized to a trailing slash so handle can prefix child names directly, e.g. "dir"
            // becomes "dir/" and child "a.txt" yields "dir/a.txt".
            this.basePath = path.endsWith("/") ? path : path + "/";
        } else {
            this.basePath = "";
        }

        String continuation = null;
        String fileSystem = StringUtils.encodeUrl(this.settings.getProperty("ADLGen2FileSystem"));

        do {
            String url = this.settings.getProperty("ADLGen2Domain") + fileSystem + this.buildQuery(path, continuation);
            String response = this.transport.execute(this.settings.getItem(), url, this.settings.getProperty("ADLGen2Account"), "GET", null);
            // Cleared before the headers are read, so a response without the header ends the loop
            // instead of resending the previous token.
            continuation = null;
            Hashtable responseHeaders = this.transport.getResponseHeaders();
            if (responseHeaders != null && responseHeaders.containsKey("x-ms-continuation")) {
                continuation = (String)responseHeaders.get("x-ms-continuation");
            }

            JsonParser parser = new JsonParser(this.settings.getContext());
            // The parser invokes handle once per path element, which appends to entries.
            parser.setHandler(this);
            parser.parse(response, "/json/paths/");
        } while(continuation != null);

        // A single entry naming the requested path itself means the path is a file, not a directory
        if (this.singleFileResult && this.entries.size() == 1) {
            return new ArrayList();
        } else {
            return this.entries;
        }
    }

    private String buildQuery(String directory, String continuation) {
        // A bare slash is treated as the filesystem root, so no directory parameter is sent and
        // usingDirectoryFilter stays unchanged.
        if ("/".equals(directory)) {
            directory = "";
        }

        List params = new ArrayList();
        params.add(new QueryParam("recursive", "false"));
        params.add(new QueryParam("resource", "filesystem"));
        params.add(new QueryParam("timeout", "901"));
        // Setting usingDirectoryFilter tells handle to trim each returned name to the part after
        // its last slash; on later pages the continuation token is sent together with the same
        // directory.
        if (!StringUtils.isNullOrEmpty(directory) && !StringUtils.isNullOrEmpty(continuation)) {
            this.usingDirectoryFilter = true;
            params.add(new QueryParam("continuation", continuation));
            params.add(new QueryParam("directory", PathUtil.encodePath(directory)));
        } else if (!StringUtils.isNullOrEmpty(directory)) {
            this.usingDirectoryFilter = true;
            params.add(new QueryParam("directory", PathUtil.encodePath(directory)));
        } else if (!StringUtils.isNullOrEmpty(continuation)) {
            params.add(new QueryParam("continuation", continuation));
        }

        return AppAttributeUtil.toQueryString(params);
    }

    @Override
    public void handle(RSBContext context) throws RSBException {
        RSBItem outputItem = context.getOutputItem();
        boolean isDirectory = StringUtils.toBoolean(outputItem.getAttr("isDirectory"), false);
        String name = outputItem.getAttr("name");
        // 47 is the character code of '/'; with a directory filter "dir/sub/a.txt" becomes
        // "a.txt", otherwise the full name is kept.
        String baseName = this.usingDirectoryFilter ? name.substring(name.lastIndexOf(47) + 1) : name;
        // For a request of "dir/a.txt", basePath is "dir/a.txt/", so a non-directory named
        // "dir/a.txt" sets the flag that listPaths checks.
        if (this.basePath.endsWith(name + "/") && !isDirectory) {
            this.singleFileResult = true;
        }

        String fullPath = this.basePath + baseName;
        if (isDirectory) {
            fullPath = fullPath + "/";
        }

        // Entries without a lastmodified attribute get -1 instead of a parsed time.
        long lastModified = !StringUtils.isNullOrEmpty(outputItem.getAttr("lastmodified")) ? DateConverter.parse(outputItem.getAttr("lastmodified")).getTime() : -1L;
        ListingEntry entry = new ListingEntry(ProviderType.ABFS, fullPath, baseName, !isDirectory, lastModified);
        this.entries.add(entry);
    }
}
