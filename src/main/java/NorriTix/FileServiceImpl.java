package NorriTix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import rssbus.RSBFileService;

/**
 * The script runtime's access to local files, named by path or by file: URI. It stands in for
 * the storage layer's FileServiceRouter until that is in the build.
 */
public class FileServiceImpl implements RSBFileService {
  /**
   * Local files need nothing of the context the script runs in.
   */
  public FileServiceImpl(ConnectionContext context) {
  }

  private static File toFile(String path) {
    return path.startsWith("file:") ? new File(URI.create(path)) : new File(path);
  }

  @Override
  public InputStream open(String path, String auth, boolean eventDriven) throws IOException {
    return new FileInputStream(toFile(path));
  }

  @Override
  public String getFileName(String path) {
    return toFile(path).getName();
  }

  public boolean exists(String path, String options) {
    return toFile(path).exists();
  }
}
