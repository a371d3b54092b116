package NorriTix;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An archive file read at any position.
 */
class RandomAccessSource extends RandomAccessFile {
  RandomAccessSource(String path) throws IOException {
    super(path, "r");
  }
}
