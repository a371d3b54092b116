package NorriTix;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file held open for an output: its RandomAccessFile until released.
 */
class SharedFile {
  private final RandomAccessFile file;

  SharedFile(String path, String mode) throws IOException {
    file = new RandomAccessFile(path, mode);
  }

  RandomAccessFile getFile() {
    return file;
  }

  /**
   * Cuts the file to the length.
   */
  void truncate(long length) throws IOException {
    file.setLength(length);
  }

  void release() throws IOException {
    file.close();
  }
}
