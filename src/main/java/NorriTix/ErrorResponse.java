package NorriTix;

/**
 * An error packet.
 */
public class ErrorResponse extends Response {
  private final SqlError error;

  public ErrorResponse(ClientSession session, SqlError error) {
    this.error = error;
  }

  public SqlError getError() {
    return error;
  }

  @Override
  public void write(ClientSession session) throws Exception {
    ByteStreamWriter w = new ByteStreamWriter();
    w.writeByte(0xFF);
    w.writeShort(error.getCode());
    w.writeEncodedString("#" + error.getState(), Encoding.UTF8);
    w.writeEncodedString(error.getMessage() == null ? "" : error.getMessage(), Encoding.UTF8);
    session.send(w);
  }
}
