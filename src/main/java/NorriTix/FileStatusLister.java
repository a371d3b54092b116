package NorriTix;

import java.util.ArrayList;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * <p>Underlying callback class for a ListFiles command against this Provider.</p>
 */
public class FileStatusLister implements RSBCallback
{
    /**
     * Filled by fireItem during the call in listFiles and returned as is; a second listFiles call
     * on this instance adds to the earlier entries.
     */
    private final ArrayList<ListingEntry> results = new ArrayList<ListingEntry>();
    private String basePath;

    /**
     * Lists the files in the specified directory.
     *
     * @param context The <see cref="RSBContext"/> for the command.
     * @param initItem The <see cref="RSBItem"/> for the command.
     * @param path The path to list the files from.
     * @return the list of entries found in the directory.
     * @throws rssbus.RSBException Any exceptions that occur.
     */
    public ArrayList<ListingEntry> listFiles(RSBContext context, RSBItem initItem, String path) throws RSBException
    {
        basePath = path;

        // attr initialization
        // StorageBaseURL, when given, stands for the account's WebHDFS address.
        initItem.setAttr("baseurl", StringUtils.defaultIfEmpty(initItem.getAttr("StorageBaseURL"), StringUtils.formatPattern("https://{0}.azuredatalakestore.net/webhdfs/v1", initItem.getAttr("account"))));
        // An empty path is sent as the root "/".
        initItem.setAttr("Path", basePath.length() == 0 ? "/" : basePath);
        initItem.setAttr("repeatelementxpath", "/json/FileStatuses/FileStatus");

        // The slash is added after Path is set, so the request keeps the path as given while entry
        // paths are built as basePath plus name; an empty basePath stays empty.
        if (!StringUtils.isNullOrEmpty(basePath) && !basePath.endsWith("/"))
            basePath += "/";

        // run the query
        context.call(new WebHdfsCommand(WebHdfs.Operation.LIST_STATUS), initItem, this);

        // return results
        return results;
    }

    /**
     * Fired for each file status returned; adds an entry unless it is a file without a name.
     *
     * @param item The <see cref="RSBItem"/> for the results of the command.
     * @throws rssbus.RSBException Any exceptions that occur.
     */
    @Override
    public void fireItem(RSBItem item) throws RSBException
    {
        String filename = item.getAttr("pathSuffix");
        boolean isFile = StringUtils.areEqual(item.getAttr("type"), "FILE");

        // Only FILE entries without a pathSuffix are skipped; a directory without a name is still
        // added, with path equal to basePath.
        if (!((isFile && StringUtils.isNullOrEmpty(filename))))
        {
            // -1 stands in when modificationtime is missing or cannot be read as a number.
            long modificationTime = StringUtils.toLong(item.getAttr("modificationtime"), -1L);

            ListingEntry lf = new ListingEntry(
                ProviderType.ADL,
                basePath + filename,
                filename,
                isFile,
                modificationTime
            );

            results.add(lf);
        }
    }
}
