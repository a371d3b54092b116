package NorriTix;

/**
 * Decodes the bytes of archive entries that arrive in chunks and hands the characters to the
 * operation's onCharacters, as CharsetStreamDecoder does for its owner.
 */
public class ChunkDecoder extends CharsetStreamDecoder {
  public ChunkDecoder(String charset, QueryResultOperation owner) {
    super(charset, new OperationListener() {
      @Override
      public void onChars(char[] buffer, int offset, int length) throws Exception {
        owner.onCharacters(buffer, offset, length);
      }
    });
  }

  /**
   * Decodes what is left; the decoder then takes the next entry.
   */
  public void flush() throws Exception {
    close(false);
  }
}
