/*
 * Storage component on ComponentBase that passes 0 to the parent and turns on extendedMode. It
 * provides new StorageEntry, StorageFolder and HttpMessage objects, keeps three Vector lists that
 * are recreated if null, and adds the GoogleProjectId and OAuthAuthorization config options before
 * deferring to the parent. Its fire methods forward bucket, row, entry, object, record and channel
 * events to the listener only when that listener is a StorageEventListener, and drop them
 * otherwise.
 */
package NorriTix;

import java.util.Vector;

public class GoogleStorageComponent extends ComponentBase<StorageEntry, StorageFolder, HttpMessage> {

  private Vector primaryList = new Vector(); 
  private Vector secondaryList = new Vector(); 
  private Vector tertiaryList = new Vector(); 

  private StorageEventListener listener = null;

  public GoogleStorageComponent(Object listener, Object listener2) {
    super(listener, listener2, 0);
    // Only the first listener is checked; if it is not a StorageEventListener the field stays
    // null.
    if (listener instanceof StorageEventListener) {
      this.listener = (StorageEventListener) listener;
    }
    extendedMode = true;
  }

  @Override
  protected StorageEntry createFileEntry() {
    return new StorageEntry();
  }

  @Override
  protected StorageFolder createFolderEntry() {
    return new StorageFolder();
  }

  @Override
  protected HttpMessage createSettings() {
    return new HttpMessage();
  }

  @Override
  protected Vector getPrimaryList() {
    // Recreated when null, so callers never get a null list.
    if (primaryList == null) {
      primaryList = new Vector();
    }
    return primaryList;
  }

  @Override
  protected Vector getSecondaryList() {
    if (secondaryList == null) {
      secondaryList = new Vector();
    }
    return secondaryList;
  }

  @Override
  protected Vector getTertiaryList() {
    if (tertiaryList == null) {
      tertiaryList = new Vector();
    }
    return tertiaryList;
  }

  
  @Override
  protected String config(ConfigProperty prop) throws ArchiveException {
    // Both set branches fall through to return "" at the end; queries return the current value.
    if (prop.isNamed("GoogleProjectId")) {
      if (prop.isQuery()) {
        return getProjectId();
      } else {
        setProjectId(prop.getValue());
      }
    } else if (prop.isNamed("OAuthAuthorization")) {
      if (prop.isQuery()) {
        return getOAuthAuthorization();
      } else {
        setOAuthAuthorization(prop.getValue());
      }
    } else {
      return super.config(prop);
    }

    return "";
  }

  @Override
  public void fireBucket(String bucketName, String storageClass, String location, String timeCreated) {
    if (listener != null) {
      listener.onBucket(bucketName, storageClass, location, timeCreated);
    }
  }

  @Override
  public void fireRows(int recordCount, int moreRecords, boolean[] cancel) {
    if (listener != null) {
      listener.onRows(recordCount, moreRecords, cancel);
    }
  }

  @Override
  public void fireEntry(String id, String name) {
    if (listener != null) {
      listener.onEntry(id, name);
    }
  }

  @Override
  public void fireObject(String bucketName, String objectPath, String contentType, long size, String imageWidth, String imageHeight,
      String creationTime, String modifiedTime, String objectName, boolean metadataDirective, boolean signedURLAvailable) {
    if (listener != null) {
      listener.onObject(bucketName, objectPath, contentType, size, imageWidth, imageHeight, creationTime, modifiedTime,
          objectName, metadataDirective, signedURLAvailable);
    }
  }

  @Override
  public void fireRecord(int recordCount, String id, String name, long size, String modifiedDate, String parentId,
      String mimeType) {
    if (listener != null) {
      listener.onRecord(recordCount, id, name, size, modifiedDate, parentId, mimeType);
    }
  }

  @Override
  public void fireChannel(String channelId, String resourceId) {
    if (listener != null) {
      listener.onChannel(channelId, resourceId);
    }
  }
}
