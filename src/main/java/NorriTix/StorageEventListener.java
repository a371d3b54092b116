package NorriTix;

/**
 * The events of a cloud storage component: buckets, objects, entries, rows and records of its
 * listings, and notification channels.
 */
public interface StorageEventListener {
  void onBucket(String bucketName, String storageClass, String location, String timeCreated);

  void onRows(int recordCount, int moreRecords, boolean[] cancel);

  void onEntry(String id, String name);

  void onObject(String bucketName, String objectPath, String contentType, long size, String imageWidth, String imageHeight, String creationTime,
      String modifiedTime, String objectName, boolean metadataDirective, boolean signedURLAvailable);

  void onRecord(int recordCount, String id, String name, long size, String modifiedDate, String parentId, String mimeType);

  void onChannel(String channelId, String resourceId);
}
