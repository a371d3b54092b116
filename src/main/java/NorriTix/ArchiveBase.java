package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A 7-Zip archive (see ArchiveWrapper) opened from its file, with a password, or from a stream of
 * its bytes.
 */
public class ArchiveBase extends ArchiveWrapper {
  protected String path;

  public ArchiveBase() {
  }

  public ArchiveBase(String path) {
    this(path, "");
  }

  public ArchiveBase(String path, String password) {
    this.path = path;
    open(null, path, password);
  }

  /**
   * The archive named path whose bytes the stream gives, read through a temporary file.
   */
  public ArchiveBase(String path, InputStream stream) {
    this.path = path;
    try {
      File copy = File.createTempFile("archive", ".7z");
      copy.deleteOnExit();
      Files.copy(stream, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
      open(null, copy.getPath(), "");
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }
}
