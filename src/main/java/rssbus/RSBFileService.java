package rssbus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Access to the files a script names.
 */
public interface RSBFileService {
  InputStream open(String path, String auth, boolean eventDriven) throws IOException, RSBException;

  /**
   * A stream that writes the file; the mode holds w (write), + (append) and f (create missing
   * folders).
   */
  OutputStream openWrite(String path, String mode, boolean truncate) throws IOException, RSBException;

  void move(String path1, String path2) throws IOException, RSBException;

  void delete(String path) throws IOException, RSBException;

  void createDir(String path) throws IOException, RSBException;

  String getFileName(String path) throws IOException, RSBException;

  long getLastModified(String path) throws IOException, RSBException;
}
