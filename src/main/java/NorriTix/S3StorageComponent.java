/*
 * Storage component on ComponentBase that passes 7 to the parent, with the same factories and
 * lazily recreated Vector lists as its siblings. Its config explicitly rejects five option names
 * and sends all others to the parent. Only row and record events are forwarded, and only when the
 * first listener is a ResultCallback.
 */
package NorriTix;

import java.util.Vector;

public class S3StorageComponent extends ComponentBase<StorageEntry, StorageFolder, HttpMessage> {

  private Vector primaryList = new Vector(); 
  private Vector secondaryList = new Vector(); 
  private Vector tertiaryList = new Vector(); 

  private ResultCallback listener = null;

  public S3StorageComponent(Object listener, Object listener2) {
    super(listener, listener2, 7);
    if (listener instanceof ResultCallback) {
      this.listener = (ResultCallback) listener;
    }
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
    // These names fail with code 202 before the parent sees them; for example "UserToken" gives:
    // Unknown config property name "UserToken".
    if (prop.isNamed("EnableTransferAcceleration")) {
      throw new ArchiveException(202, "Unknown config property name \"" + prop.getName() + "\".");
    } else if (prop.isNamed("UseTransferAcceleration")) {
      throw new ArchiveException(202, "Unknown config property name \"" + prop.getName() + "\".");
    } else if (prop.isNamed("ProductToken")) {
      throw new ArchiveException(202, "Unknown config property name \"" + prop.getName() + "\".");
    } else if (prop.isNamed("UserToken")) {
      throw new ArchiveException(202, "Unknown config property name \"" + prop.getName() + "\".");
    } else if (prop.isNamed("UseServerSideEncryption")) {
      throw new ArchiveException(202, "Unknown config property name \"" + prop.getName() + "\".");
    } else {
      return super.config(prop);
    }
  }

  @Override
  public void fireRows(int recordCount, int moreRecords, boolean[] cancel) {
    if (listener != null) {
      listener.onRows(recordCount, moreRecords, cancel);
    }
  }

  @Override
  public void fireRecord(int recordCount, String id, String name, long size, String modifiedDate, String parentId, String mimeType) {
    if (listener != null) {
      listener.onRecord(recordCount, id, name, size, modifiedDate, parentId, mimeType);
    }
  }
}
