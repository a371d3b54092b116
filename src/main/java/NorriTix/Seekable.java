package NorriTix;

import java.io.InputStream;

/**
 * A stream over part of an archive that knows where it stands: the position is the count of its
 * bytes read so far, the length the count of all its bytes.
 */
interface Seekable {
  long getPosition();

  long getLength();

  int read(byte[] b, int off, int len);

  InputStream getInputStream();
}
