package NorriTix;

/**
 * What an OK packet tells: the affected rows, the last insert id, warnings and a message.
 */
public class StatusInfo {
  public static final int AUTOCOMMIT = 2;
  public static final int MORE_RESULTS = 8;

  final long affectedRows;
  final long insertId;
  final int warnings;
  final String message;

  public StatusInfo(long affectedRows) {
    this(affectedRows, 0, 0, "");
  }

  public StatusInfo(long affectedRows, long insertId, int warnings, String message) {
    this.affectedRows = affectedRows;
    this.insertId = insertId;
    this.warnings = warnings;
    this.message = message;
  }
}
