/*
 * Constructors that pass an optional file path, password or input stream straight to ArchiveBase.
 */
package NorriTix;

import java.io.InputStream;

public class ArchiveFile extends ArchiveBase {
  public ArchiveFile() { }

  public ArchiveFile(String filePath) {
	  super(filePath);
  }

  public ArchiveFile(String filePath, String password) {
	  super(filePath, password);
  }

  public ArchiveFile(String filePath, InputStream stream) {
	  super(filePath, stream);
  }
}
