package NorriTix;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes bytes that arrive in chunks and hands the characters to the owner's onChars; a
 * character split between two chunks is decoded when its last byte comes.
 */
public class CharsetStreamDecoder {
  private final CharsetDecoder decoder;
  private final OperationListener owner;
  private ByteBuffer pending = ByteBuffer.allocate(0);

  public CharsetStreamDecoder(String charset, OperationListener owner) {
    this.decoder = Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
        .onUnmappableCharacter(CodingErrorAction.REPLACE);
    this.owner = owner;
  }

  public void decode(byte[] data, int offset, int length) throws Exception {
    ByteBuffer in = ByteBuffer.allocate(pending.remaining() + length);
    in.put(pending).put(data, offset, length).flip();
    CharBuffer out = CharBuffer.allocate((int) (in.remaining() * (double) decoder.maxCharsPerByte()) + 1);
    decoder.decode(in, out, false);
    pending = in.slice();
    deliver(out);
  }

  /**
   * Decodes what is left; when aborted, it is dropped.
   */
  public void close(boolean aborted) throws Exception {
    CharBuffer out = CharBuffer.allocate(pending.remaining() + 16);
    if (!aborted) {
      decoder.decode(pending, out, true);
      decoder.flush(out);
    }
    decoder.reset();
    pending = ByteBuffer.allocate(0);
    deliver(out);
  }

  private void deliver(CharBuffer out) throws Exception {
    out.flip();
    if (out.hasRemaining()) {
      char[] chars = new char[out.remaining()];
      out.get(chars);
      owner.onChars(chars, 0, chars.length);
    }
  }
}
