package NorriTix;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import rssbus.RSBException;

/**
 * Decodes the bytes of a body as they come, in its charset, and hands the characters to the
 * listener's onDecodedChars; a character split between two parts is decoded once the rest comes.
 */
class TextDecoder {
  private final CharsetDecoder decoder;
  private final ResultListener listener;
  private ByteBuffer pending = ByteBuffer.allocate(0);

  TextDecoder(String charset, ResultListener listener) throws RSBException {
    try {
      decoder = Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
    } catch (IllegalArgumentException ex) {
      throw new RSBException("500", "The charset " + charset + " is not known.");
    }
    this.listener = listener;
  }

  public void decode(byte[] data, int offset, int length) throws Exception {
    ByteBuffer in = ByteBuffer.allocate(pending.remaining() + length);
    in.put(pending).put(data, offset, length).flip();
    CharBuffer out = CharBuffer.allocate((int) (in.remaining() * decoder.maxCharsPerByte()) + 1);
    if (decoder.decode(in, out, false).isError()) {
      throw new CharacterCodingException();
    }
    pending = in.slice();
    out.flip();
    if (out.hasRemaining()) {
      listener.onDecodedChars(out.array(), 0, out.remaining());
    }
  }
}
