package NorriTix;

/**
 * Reads a JAR archive, which is a zip archive.
 */
public class JarReader extends ZipReader {
  public JarReader(Object listener) {
    super(listener);
  }
}
