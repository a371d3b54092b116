package NorriTix;

/**
 * An OK packet.
 */
public class StatusResponse extends Response {
  private final StatusInfo info;
  private final boolean more;

  public StatusResponse(ClientSession session, StatusInfo info, boolean more) {
    this.info = info;
    this.more = more;
  }

  @Override
  public void write(ClientSession session) throws Exception {
    ByteStreamWriter w = new ByteStreamWriter();
    w.writeByte(0);
    w.writeVarLong(info.affectedRows);
    w.writeVarLong(info.insertId);
    w.writeShort(StatusInfo.AUTOCOMMIT | (more ? StatusInfo.MORE_RESULTS : 0));
    w.writeShort(info.warnings);
    if (!StringUtils.isNullOrEmpty(info.message)) {
      // the info text as the MariaDB client reads it: length-encoded
      w.writeString(info.message, Encoding.UTF8);
    }
    session.send(w);
  }
}
