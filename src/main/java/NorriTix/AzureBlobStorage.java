/*
 * Implements the Transport operations over Azure Blob storage. Each entry path is split at its
 * first slash into a container name and a blob name. The shared BlobClient is then pointed at that
 * container before each download, listing, property check or copy. Listing pages through blobs and
 * folder prefixes until the client reports no next marker. Uploads either stream through a
 * separate BlobClient or go through AzureBlobUploadManager, depending on the ChunkSize setting.
 * release and close complete the response handler, then disconnect the client.
 */
package NorriTix;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Microsoft Azure Blob storage transport implementation.
 */
public class AzureBlobStorage implements Transport {
    /**
     * Feeds the BlobClient constructors and the upload manager, supplies the ChunkSize setting,
     * the connection type for listed entries and the connection info for logging.
     */
    private final ConnectionConfig settings;
    private final BlobClient blobStore;
    /**
     * Receives downloaded content in open; aborted by cancel and completed by release, and may be
     * null.
     */
    private final StreamResponseHandler connection;

    public AzureBlobStorage(ConnectionConfig settings,	final StreamResponseHandler connection) throws RSBException {
        this.settings = settings;
        this.connection = connection;
        // Built once and reused by every operation except the streaming upload, so container,
        // prefix and delimiter are set again on it before each call.
        blobStore = new BlobClient(this.settings);
    }

    @Override
    public void open(ListingEntry entry) throws RSBException {
        // For "docs/reports/a.txt" the container is "docs" and the blob is "reports/a.txt"; a path
        // with no slash gives null for both and is rejected below.
        String containerName = splitPath(entry.getPath(), true);
        String blobName      = splitPath(entry.getPath(), false);

        if (StringUtils.isNullOrEmpty(containerName)) {
            throw new ConnectorException("Could not find Blob container!");
        }

        if (StringUtils.isNullOrEmpty(blobName)) {
            throw new ConnectorException("Could not find Blob path!");
        }

        blobStore.setContainer(containerName);
        // The handler is attached before downloadBlob so the download has somewhere to deliver its
        // data.
        blobStore.setResponseHandler(connection);
        blobStore.downloadBlob(blobName);
    }

    @Override
    public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
        String dir = entry.getPath();

        // Forces a folder-style prefix: "docs/reports" becomes "docs/reports/", giving prefix
        // "reports/"; "docs" becomes "docs/", giving prefix "" so the whole container is listed.
        if (dir.length() > 0 && !dir.endsWith("/")) {
            dir += "/";
        }

        String containerName = splitPath(dir, true);
        String blobName = splitPath(dir, false);

        if (StringUtils.isNullOrEmpty(containerName)) {
            throw new ConnectorException("Could not find Blob container!");
        }

        blobStore.setContainer(containerName);
        blobStore.setPrefix(blobName);
        // With "/" as delimiter, names below the next level come back as prefixes instead of
        // blobs; StorePrefixList keeps them readable through PrefixCount and Prefix[i], and is
        // switched off again in the finally block.
        blobStore.setDelimiter("/");
        blobStore.config("StorePrefixList=true");

        ArrayList<ListingEntry> entries = new ArrayList<ListingEntry>();

        try {
            // Repeats the listing while the client reports a non-empty next marker.
            do {
                blobStore.listBlobs();

                int count = blobStore.getBlobCount();
                int nobjs = StringUtils.toInt(blobStore.config("PrefixCount"), 0);
                // Detects that the prefix named a single blob rather than a folder: exactly one
                // blob and no sub-prefixes, whose name equals the prefix or the prefix minus its
                // added slash (blob "a.txt" for prefix "a.txt/"). The listing then stops with only
                // the entries gathered so far.
                boolean isBlob = count == 1 && nobjs == 0 && blobName != null && ((blobStore.getBlobName(0).equals(blobName)) || ((blobStore.getBlobName(0) + "/").equals(blobName)));

                if (isBlob) {
                    break;
                }

                for (int i = 0; i < count; i++) {
                   String blobShortName;

                   if (blobName != null) {
                      // Strips the folder prefix, so blob "reports/a.txt" under prefix "reports/"
                      // yields "a.txt"; a blob named exactly like the prefix yields "" and is
                      // skipped.
                      blobShortName = blobStore.getBlobName(i).substring(blobName.length());
                   } else {
                      blobShortName = blobStore.getBlobName(i);
                   }

                   if (StringUtils.isNullOrEmpty(blobShortName)) {
                      continue;
                   }

                   // Stays -1 when the blob has no timestamp; otherwise holds the parsed timestamp
                   // in milliseconds.
                   long length = -1;

                   if (!StringUtils.isNullOrEmpty(blobStore.getBlobTimestamp(i))) {
                      length = DateConverter.parse(blobStore.getBlobTimestamp(i)).getTime();
                   }

                   // The stored path is the container plus the full blob name; this constructor
                   // takes true with a time value, while prefixes below use false without one.
                   entries.add(new ListingEntry(settings.getConnectionType(), containerName + "/" + blobStore.getBlobName(i), blobShortName, true, length));
                }

                for (int i = 0; i < nobjs; i++) {
                    // Prefixes are read back by index through config, the form StorePrefixList
                    // makes available.
                    String name = blobStore.config("Prefix[" + i + "]");
                    String shortName;

                    if (blobName != null) {
                        shortName = name.substring(blobName.length());
                    } else {
                        shortName = name;
                    }

                    if (StringUtils.isNullOrEmpty(shortName)) {
                        continue;
                    }

                    entries.add(new ListingEntry(settings.getConnectionType(), containerName + "/" + name, shortName, false));
                }
            } while (!StringUtils.isNullOrEmpty(blobStore.getNextMarker()));
        } finally {
            // Runs even when listing throws, so later listings on the shared client do not keep
            // storing prefixes.
            blobStore.config("StorePrefixList=false");
        }

        return(entries);
    }

    @Override
    public void cancel() {
        if (connection != null) {
            connection.abort();
        }
        // The handler is aborted first, then the client's current operation is interrupted.
        blobStore.interrupt();
    }

    @Override
    public boolean isAvailable(ListingEntry entry) {
        String containerName = splitPath(entry.getPath(), true);
        String objectName = splitPath(entry.getPath(), false);

        // A trailing slash is trimmed, so "docs/reports/" checks the object "reports".
        if (objectName != null && objectName.endsWith("/")) {
            objectName = objectName.substring(0, objectName.length() - 1);
        }

        try {
            blobStore.setContainer(containerName);
            // Any exception from either fetch is logged and turned into false instead of
            // propagating.
            blobStore.fetchProperties(objectName, 0, "", 15);
            blobStore.fetchMetadata(objectName, 0);

            return(true);
        } catch (Exception ex) {
            ConnectionStrings.logException(settings.getConnectionInfo(), ex);

            return(false);
        }
    }

    @Override
    public void copy(ListingEntry source, ListingEntry destination) throws RSBException {
        String containerName1 = splitPath(source.getPath(), true);
        String blobName1 = splitPath(source.getPath(), false);
        String containerName2 = splitPath(destination.getPath(), true);
        String blobName2 = splitPath(destination.getPath(), false);

        blobStore.setContainer(containerName1);
        blobStore.setDelimiter("/");
        // The client is set to the source container while the destination container is passed
        // explicitly, so copies may cross containers.
        blobStore.copyBlob(blobName1, blobName2, containerName2);
    }

    @Override
    public void move(ListingEntry source, ListingEntry destination) throws RSBException {
        throw new ConnectorException("The 'MOVE' operation is not supported for this storage.");
    }

    @Override
    public void upload(ListingEntry entry, InputStream stream) throws RSBException {
        String containerName = splitPath(entry.getPath(), true);
        String blobName = splitPath(entry.getPath(), false);

        // ChunkSize defaults to 64 when absent or not a number; only -1 selects the single
        // streaming upload, and every other value goes through AzureBlobUploadManager.
        if (StringUtils.toInt(settings.getSetting("ChunkSize"), 64) == -1) {
            // A separate client keeps stream mode and the input stream off the shared blobStore.
            BlobClient blobClient = new BlobClient(settings);
            blobClient.setContainer(containerName);
            blobClient.setStreamMode(true);
            blobClient.setInputStream(new BufferedInputStream(stream));
            blobClient.uploadBlob(blobName, 0, 0L);
        } else {
            new AzureBlobUploadManager(settings).upload(containerName, blobName, stream);
        }
    }

    @Override
    public void release() {
        if (connection != null) {
            connection.complete();
        }
        blobStore.disconnect();
    }

    @Override
    public void close() {
        release();
    }

    public static ProviderType[] getSupportedTypes() {
        // A new one-element array is built on each call.
        return(new ProviderType[]{ProviderType.AZURE_BLOB});
    }

    /**
     * Splits at the first slash: "a/b/c" gives "a" when left is true and "b/c" otherwise; returns
     * null when there is no slash, and a null path throws.
     */
    private static String splitPath(String path, boolean left) {
        String result = null;
        int i = path.indexOf("/");

        if (i != -1) {
            if (left) {
                result = path.substring(0, i);
            } else {
                result = path.substring(i + 1);
            }
        }
        return result;
    }
}
