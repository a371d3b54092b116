package rssbus;

import java.io.IOException;
import java.io.InputStream;

/**
 * Access to the files a script names.
 */
public interface RSBFileService {
  InputStream open(String path, String auth, boolean eventDriven) throws IOException, RSBException;

  /**
   * The name of the file the path names, without its folder.
   */
  String getFileName(String path) throws IOException, RSBException;
}
