package NorriTix;

import java.io.InputStream;

/**
 * Where segments are stored: it opens a segment's location and takes the bytes read on.
 */
interface SegmentStorer {
  InputStream openInput(String location);

  void write(byte[] data, int offset, int length);
}
