package NorriTix;

import java.io.InputStream;

/**
 * A stream over part of an archive that knows where it stands: the position is the count of its
 * bytes read so far, the length the count of all its bytes.
 */
interface Seekable {
  /**
   * getBytesRead under the name most streams give it; one of the two is implemented.
   */
  default long getPosition() {
    return getBytesRead();
  }

  default long getBytesRead() {
    return getPosition();
  }

  /**
   * The bytes of the parts read to their end so far (of one part, its length).
   */
  default long getLength() {
    return getCompletedBytes();
  }

  default long getCompletedBytes() {
    return getLength();
  }

  int read(byte[] b, int off, int len);

  InputStream getInputStream();
}
