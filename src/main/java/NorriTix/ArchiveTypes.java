package NorriTix;

/**
 * The archive kind a file name's extension names, as RestStreamWriter's modes: 1 zip, 2 tar,
 * 3 tar.gz, 4 gzip; 0 for anything else.
 */
public class ArchiveTypes {
  public static int fromFileName(String name) {
    String n = name == null ? "" : name.toLowerCase();
    if (n.endsWith(".zip")) {
      return 1;
    } else if (n.endsWith(".tar")) {
      return 2;
    } else if (n.endsWith(".tar.gz") || n.endsWith(".tgz")) {
      return 3;
    } else if (n.endsWith(".gz")) {
      return 4;
    }
    return 0;
  }
}
