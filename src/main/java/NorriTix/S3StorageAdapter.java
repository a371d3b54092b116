package NorriTix;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * The class implements basic operations of Storage Connector for S3 storage.
 */
class S3StorageAdapter implements Transport {
  /**
   * Shared by open, readAll, isAvailable, cancel and disconnect. Upload with ChunkSize -1 uses its
   * own connection instead.
   */
  private final S3Connection client;
  private final ConnectionConfig settings;
  private final StreamResponseHandler listener;
  
  /**
   * Constructor with connection settings and transfer listener.
   * @param connection   The connection settings.
   * @param listener     The listener for transfer events.
   */
  S3StorageAdapter(ConnectionConfig connection, StreamResponseHandler listener) throws RSBException {
    this.settings = connection;
    this.listener = listener;
    
    client = new S3Connection(connection);
  }
  
  /**
   * Downloads the object of the entry through the listener.
   */
  @Override
  public void open(ListingEntry entry) throws RSBException {
    try {
      if (StringUtils.isGaePlatform()) {
        throw new RSBException("S3Storage", "The download operation is not supported for the GAE platform.");
      }
      
      if (!StringUtils.isNullOrEmpty(settings.getAttr("Range"))) {
        client.setRange(settings.getAttr("Range"));
      }
      
      // Both settings are applied to the shared client. AllowTransferEventOnly is switched off
      // again in finally, whatever the outcome.
      client.config("TransferredDataLimit=10000000");
      client.config("AllowTransferEventOnly=true");
      
      // Paths have the form "bucket/key". A path without "/" yields null for both parts, so
      // nothing is downloaded.
      String key = extractBucketOrKey(entry.getPath(), false);
      String bucket = extractBucketOrKey(entry.getPath(), true);
      
      client.setBucket(bucket);
      client.setListener(listener);
      
      if (key != null) {
        client.downloadObject(key);
      }
    }
    finally {
      client.config("AllowTransferEventOnly=false");
    }
  }
  
  /**
   * Returns the list of children items.
   * @param entry  The entry to scan.
   * @return       The array list which contains the children items.
   */
  @Override
  public ArrayList<ListingEntry> readAll(ListingEntry entry) throws RSBException {
    //Stores the common prefixes so that folders are listed too.
    client.config("StorePrefixList=True");
    
    // A trailing slash is added so the prefix covers only the folder's children; for example,
    // "b/dir" becomes "b/dir/" with prefix "dir/". An empty path stays empty, which gives a null
    // bucket and key.
    String res = entry.getPath();
    //folder ends with slash char
    if (res.length() > 0  && !res.endsWith("/")) {
      res += "/";
    }
    
    String key = extractBucketOrKey(res, false);
    String bucket = extractBucketOrKey(res, true);
    
    client.setBucket(bucket);
    client.setDelimiter("/");
    
    if (key != null) {
      client.setPrefix(key);
    }
    
    ArrayList<ListingEntry> entries = new ArrayList<ListingEntry>();
    try {
      // The listing repeats while the client reports a next marker.
      do {
        client.listObjects();
        
        for (int i = 0; i < client.getObjectCount(); i++) {
          String k;
          if (key != null) {
            // Names are made relative to the prefix. The object equal to the prefix itself yields
            // an empty name and is skipped.
            k = client.getObjectName(i).substring(key.length());
          }
          else {
            k = client.getObjectName(i);
          }
          if (StringUtils.isNullOrEmpty(k)) {
            continue;
          }
          
          // The last argument carries the last-modified time in milliseconds, or -1 when the
          // service returns none. The fourth argument is true only for objects with a nonzero
          // size.
          long size = -1;
          if (!StringUtils.isNullOrEmpty(client.getObjectLastModified(i))) {
            size = DateConverter.parse(client.getObjectLastModified(i)).getTime();
          }
          
          entries.add(new ListingEntry(settings.getConnectionType(), 
              bucket + "/" + client.getObjectName(i), 
              k, client.getObjectSize(i) != 0, size));
        }
        
        // Common prefixes are added as entries with false as the flag, using the same relative
        // naming and skipping.
        int count = StringUtils.toInt(client.config("PrefixCount"), 0);
        for (int i = 0; i < count; i++) {
          String prefix = client.config("Prefix[" + i + "]");
          String prefix1;
          if (key != null) {
            prefix1 = prefix.substring(key.length());
          }
          else {
            prefix1 = prefix;
          }
          if (StringUtils.isNullOrEmpty(prefix1)) {
            continue;
          }
          
          entries.add(new ListingEntry(settings.getConnectionType(), 
              bucket + "/" + prefix, prefix1, false));
        }
      }
      while (!StringUtils.isNullOrEmpty(client.getNextMarker()));
    }
    finally {
      // Prefix-list storage is switched off again even when listing throws.
      client.config("StorePrefixList=false");
    }
    
    return entries;
  }
  
  /**
   * Cancels the command which is being executed.
   */
  @Override
  public void cancel() {
    // The listener is cancelled before the client is interrupted.
    if (listener != null) {
      listener.abort();
    }
    
    client.interrupt();
  }
  
  /**
   * Returns the value which indicates whether the object is available.
   * @param entry  The entry which could be available for the current user.
   * @return       The Boolean value. If the object is available for the current user, the method returns 'True'.
   */
  @Override
  public boolean isAvailable(ListingEntry entry) {
    try {
      String key = extractBucketOrKey(entry.getPath(), false);
      String bucket = extractBucketOrKey(entry.getPath(), true);
      
      client.setBucket(bucket);
      // A path that names only a bucket is reported as unavailable.
      if (key == null) {
        return false;
      }
      
      // Any exception from this lookup is logged and reported as unavailable rather than thrown.
      client.getObjectInfo(key);
      
      return true;
    }
    catch (Exception ex) {
      ConnectionStrings.logException(settings.getConnectionInfo(), ex);
      
      return false;
    }
  }
  
  /**
   * Performs the copy operation.
   * @param sourceEntry       The source entry to copy.
   * @param destinationEntry  The destination entry.
   */
  @Override
  public void copy(ListingEntry sourceEntry, ListingEntry destinationEntry) throws RSBException {
      throw new ConnectorException("The 'COPY' operation is not supported for this storage.");
  }
  
  /**
   * Performs the move operation.
   * @param sourceEntry       The source entry to move.
   * @param destinationEntry  The destination entry.
   */
  @Override
  public void move(ListingEntry sourceEntry, ListingEntry destinationEntry) throws RSBException {
    throw new ConnectorException("The 'MOVE' operation is not supported for this storage.");
  }
  
  @Override
  public void upload(ListingEntry entry, InputStream stream) throws RSBException {
    // key receives the part before the first "/", and remotePath the part after it.
    String key = extractBucketOrKey(entry.getPath(), true);
    String remotePath = extractBucketOrKey(entry.getPath(), false);
    // ChunkSize defaults to 5. A value of -1 sends the whole stream in a single createObject call;
    // any other value goes through ChunkedUploader.
    int chunkSize = StringUtils.toInt(settings.getAttr("ChunkSize"), 5);
    if (chunkSize == -1) {
      S3Connection connection = new S3Connection(settings);
      try {
        connection.setBucket(key);
        connection.setUploadStream(new BufferedInputStream(stream));
        try {
          connection.setContentType(ConnectionUtils.getContentType(remotePath, settings.getAttr("ExtensionMap")));
        } catch (java.io.IOException ex) {
          throw new RSBException("S3Storage", StringUtils.describe(ex));
        }
        
        connection.createObject(remotePath);
      }
      finally {
        connection.disconnect();
      }
    }
    else {
      ChunkedUploader uploader = new ChunkedUploader(settings);
      uploader.upload(key, remotePath, stream);
    }
  }
  
  /**
   * Disconnects from the service.
   */
  @Override
  public void release() {
    if (listener != null) {
      listener.complete();
    }
    
    client.disconnect();
  }
  
  @Override
  public void close() {
    release();
  }
  
  public static ProviderType[] getSupportedServices() {
    return new ProviderType[] { 
        ProviderType.WASABI, 
        ProviderType.ORACLE_CLOUD_STORAGE, 
        ProviderType.CUSTOM_S3_SERVICE, 
        ProviderType.AMAZON_S3 
    };
  }
  
  ////////////////////////////////////////////////////////////////////////////////////
  
  private static String extractBucketOrKey(String path, boolean getBucket) {
    //Splits the path at the first '/' into the bucket and the key.
    int index = path.indexOf("/");
    // Both parts are null when there is no "/"; for example, "b/dir/f.txt" gives bucket "b" and
    // key "dir/f.txt".
    String res = null;
    
    if (index != -1) {
      if (getBucket) {
        res = path.substring(0, index);
      }
      else {
        res = path.substring(index + 1);
      }
    }
    
    return res;
  }
}
