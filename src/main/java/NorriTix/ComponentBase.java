package NorriTix;

import java.util.Vector;

/**
 * A storage component: the listener and second listener it reports to, the kind of store (0
 * Google Cloud Storage, 7 S3, ...), the entries of its listings (file entries B, folder entries O,
 * made by the component) under the request settings P, three lists a component keeps, and the
 * events it hands its listener (none here). Its config settings: RemotePath (the folder listed,
 * whose entries are named relative to it), ListingEnabled (whether listings are reported; true),
 * GoogleProjectId and OAuthAuthorization.
 */
public class ComponentBase<B extends StorageEntry, O extends StorageFolder, P extends HttpMessage> extends BaseComponent {
  protected final Object listener2;
  protected final int kind;
  /** Whether the component reports the extended events of its store. */
  protected boolean extendedMode;
  private final Vector primaryList = new Vector();
  private final Vector secondaryList = new Vector();
  private final Vector tertiaryList = new Vector();
  private String remotePath = "";
  private boolean listingEnabled = true;
  private String projectId = "";
  private String oauthAuthorization = "";

  public ComponentBase() {
    this(null, null, 0);
  }

  public ComponentBase(Object listener, Object listener2, int kind) {
    super(listener);
    this.listener2 = listener2;
    this.kind = kind;
  }

  /**
   * A new file entry; a component of no entry type makes none.
   */
  protected B createFileEntry() {
    return null;
  }

  protected O createFolderEntry() {
    return null;
  }

  protected P createSettings() {
    return null;
  }

  protected Vector getPrimaryList() {
    return primaryList;
  }

  protected Vector getSecondaryList() {
    return secondaryList;
  }

  protected Vector getTertiaryList() {
    return tertiaryList;
  }

  @Override
  protected String config(ConfigProperty prop) throws ArchiveException {
    if (prop.isNamed("RemotePath")) {
      if (prop.isQuery()) {
        return remotePath;
      }
      remotePath = prop.getValue();
    } else if (prop.isNamed("ListingEnabled")) {
      if (prop.isQuery()) {
        return String.valueOf(listingEnabled);
      }
      listingEnabled = prop.getBoolean();
    } else if (prop.isNamed("GoogleProjectId")) {
      if (prop.isQuery()) {
        return projectId;
      }
      setProjectId(prop.getValue());
    } else if (prop.isNamed("OAuthAuthorization")) {
      if (prop.isQuery()) {
        return oauthAuthorization;
      }
      setOAuthAuthorization(prop.getValue());
    } else {
      return super.config(prop);
    }
    return "";
  }

  public String getRemotePath() {
    return remotePath;
  }

  public boolean isListingEnabled() {
    return listingEnabled;
  }

  public String getProjectId() {
    return projectId;
  }

  public void setProjectId(String value) {
    projectId = value == null ? "" : value;
  }

  public String getOAuthAuthorization() {
    return oauthAuthorization;
  }

  public void setOAuthAuthorization(String value) {
    oauthAuthorization = value == null ? "" : value;
  }

  public void fireRows(int recordCount, int moreRecords, boolean[] cancel) {
  }

  public void fireRecord(int recordCount, String id, String name, long size, String modifiedDate, String parentId, String mimeType) {
  }

  public void fireBucket(String bucketName, String storageClass, String location, String timeCreated) {
  }

  public void fireEntry(String id, String name) {
  }

  public void fireObject(String bucketName, String objectPath, String contentType, long size, String imageWidth, String imageHeight, String creationTime,
      String modifiedTime, String objectName, boolean metadataDirective, boolean signedURLAvailable) {
  }

  public void fireChannel(String channelId, String resourceId) {
  }
}
