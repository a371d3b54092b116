package NorriTix;

import rssbus.RSBItem;

/**
 * A result set on the wire: the column count, the column definitions, EOF, the rows as text,
 * EOF.
 */
public class TableResult extends Response {
  private final ServerLog log;
  private final ResultData data;
  private final boolean more;

  public TableResult(ServerLog log, ClientSession session, ResultData data, boolean more) {
    this.log = log;
    this.data = data;
    this.more = more;
  }

  @Override
  public void write(ClientSession session) throws Exception {
    try {
      ByteStreamWriter w = new ByteStreamWriter();
      w.writeVarLong(data.columns.length);
      session.send(w);
      for (ColumnMeta c : data.columns) {
        w = new ByteStreamWriter();
        w.writeString("def", Encoding.UTF8);
        w.writeString(data.database == null ? "" : data.database, Encoding.UTF8);
        w.writeString(c.table, Encoding.UTF8);
        w.writeString(c.table, Encoding.UTF8);
        w.writeString(c.name, Encoding.UTF8);
        w.writeString(c.name, Encoding.UTF8);
        w.writeByte(0x0c);
        w.writeShort(Encoding.UTF8.getCollation());
        w.writeInt(c.length);
        w.writeByte(c.type);
        w.writeShort(0);
        w.writeByte(c.type == 4 || c.type == 5 || c.type == 246 ? 31 : 0);
        w.writeShort(0);
        session.send(w);
      }
      eof(session, true);
      if (data.rows != null) {
        while (data.rows.next()) {
          w = new ByteStreamWriter();
          for (int i = 0; i < data.columns.length; i++) {
            Object v = data.rows.getObject(i);
            text(w, v == null ? null : v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v));
          }
          session.send(w);
        }
      }
      for (RSBItem item : data.items) {
        w = new ByteStreamWriter();
        for (ColumnMeta c : data.columns) {
          String attr = c.name.startsWith("@@") ? c.name.substring(2) : c.name.endsWith("()") ? c.name.substring(0, c.name.length() - 2) : c.name;
          text(w, item.getAttr(attr));
        }
        session.send(w);
      }
      eof(session, false);
    } finally {
      if (data.rows != null) {
        data.rows.close();
      }
    }
  }

  private static void text(ByteStreamWriter w, String value) throws Exception {
    if (value == null) {
      w.writeNull();
    } else {
      w.writeString(value, Encoding.UTF8);
    }
  }

  private void eof(ClientSession session, boolean columnsEnd) throws Exception {
    ByteStreamWriter w = new ByteStreamWriter();
    w.writeByte(0xFE);
    w.writeShort(0);
    w.writeShort(StatusInfo.AUTOCOMMIT | (more && !columnsEnd ? StatusInfo.MORE_RESULTS : 0));
    session.send(w);
  }
}
