package NorriTix;

import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * The inputs of a WebHDFS operation: the service at Host and Port (50070), the Path it acts on,
 * the values it sends (Owner, Group, Permission, snapshot names, NewLength, FilePath or Content)
 * and the user, User or else the system's user.name. getUrl gives the operation's address with
 * the parameters set.
 */
public class TransferOptions {
  /**
   * Also the options of a bulk transfer into a cache table (CacheStatement, BulkTransfer): the
   * kind of transfer (0 rows, 1 the schema only, 3 rows of a query or text, 4 rows the source
   * deleted), the table flags (0 keeps the table's schema; 58 lets it change; bit 1 drops the
   * table first), the data flags (1 empties the table first, 2 replaces rows, 4 takes deleted
   * rows too), how rows are keyed (0 as the table is, 1 by key columns, 2 by index columns), the
   * error mode (0 stops at an error, 1 reports it in the result), the job the transfer runs as
   * (ConnectionCache) and the settings the cache options give the rest.
   */
  public int transferMode;
  public int tableFlags;
  public int dataFlags;
  public int keyMode;
  public boolean finished;
  public int batchSize;
  public int transactionSize;
  public int commandTimeout;
  public String jobId;
  public boolean normalizeColumnNames;
  public int maxColumnNameLength;
  public boolean ownsTransaction;
  public int errorMode;
  public int trackingLevel;
  public int retryCount;
  public boolean enabled;
  public String tempTableName;
  public int logInterval;
  public String schemaName;
  public String catalogName;
  public String[] keyColumns;
  public String deleteMode;

  private RSBContext context;
  private WriteMode.Kind kind;
  private final ArrayList<String[]> parameters = new ArrayList<String[]>();
  private final ArrayList<String[]> headers = new ArrayList<String[]>();

  public void load(RSBContext context, WriteMode.Kind kind) throws RSBException {
    this.context = context;
    this.kind = kind;
    parameters.clear();
    headers.clear();
    if (StringUtils.isNullOrEmpty(context.getInput(ConstantsBase.HOST_KEY))) {
      throw new RSBException("WebHDFS", "The Host input is required.");
    }
  }

  /**
   * Whether the table flags have the flag.
   */
  public boolean hasFlag(int flag) {
    return (tableFlags & flag) != 0;
  }

  private String input(String name) throws RSBException {
    String value = context.getInput(name);
    return StringUtils.isNullOrEmpty(value) ? null : value;
  }

  public String getOwner() throws RSBException {
    return input(ConstantsBase.OWNER_KEY);
  }

  public String getGroup() throws RSBException {
    return input(ConstantsBase.GROUP_KEY);
  }

  public String getPermission() throws RSBException {
    return input(ConstantsBase.PERMISSION_KEY);
  }

  public String getSnapshotName() throws RSBException {
    return input(ConstantsBase.SNAPSHOT_NAME_KEY);
  }

  public String getOldSnapshotName() throws RSBException {
    return input(ConstantsBase.OLD_SNAPSHOT_NAME_KEY);
  }

  public String getNewLength() throws RSBException {
    return input(ConstantsBase.NEW_LENGTH_KEY);
  }

  public String getFilePath() throws RSBException {
    return input(ConstantsBase.FILE_PATH_KEY);
  }

  public String getData() throws RSBException {
    return StringUtils.defaultIfEmpty(input(ConstantsBase.CONTENT_KEY), "");
  }

  public String getUserName() throws RSBException {
    return StringUtils.defaultIfEmpty(input(ConstantsBase.USER_KEY), System.getProperty(ConstantsBase.USER_NAME_PROPERTY));
  }

  /**
   * Sends each name with the value at the same index as a query parameter; a pair whose value
   * is empty is left out.
   */
  public void setParameters(String[] names, String[] values) {
    for (int i = 0; i < names.length; i++) {
      if (!StringUtils.isNullOrEmpty(values[i])) {
        parameters.add(new String[] { names[i].toLowerCase(), values[i] });
      }
    }
  }

  /**
   * Sends each name with the value at the same index as a request header.
   */
  public void setHeaders(String[] names, String[] values) {
    for (int i = 0; i < names.length; i++) {
      if (!StringUtils.isNullOrEmpty(values[i])) {
        headers.add(new String[] { names[i], values[i] });
      }
    }
  }

  public ArrayList<String[]> getHeaders() {
    return headers;
  }

  /**
   * http://Host:Port/webhdfs/v1/Path?op=OP and the parameters set.
   */
  public String getUrl() throws RSBException {
    String path = StringUtils.defaultIfEmpty(input(ConstantsBase.PATH_KEY), "/");
    StringBuilder url = new StringBuilder("http://").append(input(ConstantsBase.HOST_KEY)).append(':')
        .append(StringUtils.defaultIfEmpty(input(ConstantsBase.PORT_KEY), "50070")).append("/webhdfs/v1")
        .append(path.startsWith("/") ? "" : "/").append(StringUtils.encodeUrl(path).replace("%2F", "/")).append('?').append(ConstantsBase.OP_KEY).append('=').append(kind.getOp());
    for (String[] p : parameters) {
      url.append('&').append(p[0]).append('=').append(java.net.URLEncoder.encode(p[1], java.nio.charset.StandardCharsets.UTF_8));
    }
    return url.toString();
  }
}
