package NorriTix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * File names of scripts: resolving them against a directory or the home directory (~), and
 * reading them.
 */
public class PathUtil {
  /**
   * The absolute path of a file name; a name with ~ is taken from the home directory.
   */
  public static String resolvePath(ConnectionContext context, String fileName) {
    String name = fileName.indexOf('~') >= 0 ? expandHome(context, fileName) : fileName;
    return new File(name).getAbsolutePath();
  }

  /**
   * The part from ~ on, with ~ standing for the home directory.
   */
  public static String expandHome(ConnectionContext context, String fileName) {
    String rest = fileName.substring(fileName.indexOf('~') + 1);
    return new File(System.getProperty("user.home"), rest).getPath();
  }

  /**
   * The name against the directory, unless it is absolute.
   */
  public static String resolve(ConnectionContext context, String directory, String fileName) {
    File f = new File(fileName);
    return f.isAbsolute() ? fileName : new File(directory, fileName).getPath();
  }

  /**
   * The file the name refers to: its absolute path, name and whether it is a folder.
   */
  public static FileMeta toAbsolute(ConnectionContext context, String fileName) {
    File f = new File(fileName).getAbsoluteFile();
    FileMeta meta = new FileMeta();
    meta.path = f.getPath();
    meta.name = f.getName();
    meta.isFolder = f.isDirectory();
    return meta;
  }

  public static String getFileName(String path) {
    return new File(path).getName();
  }

  public static String readFile(RSBContext context, String path, String encoding) throws RSBException {
    try {
      return new String(Files.readAllBytes(new File(path).toPath()), encoding);
    } catch (IOException ex) {
      throw new RSBException("rsb:file", "Could not read the file " + path + ": " + StringUtils.describe(ex), ex);
    }
  }

  /**
   * The path URL-encoded, a query value that keeps its slashes as %2F.
   */
  public static String encodePath(String path) {
    return StringUtils.encodeUrl(path);
  }

  /**
   * The name under the folder.
   */
  public static String combine(String dir, String name) {
    return new File(dir, name).getPath();
  }

  /**
   * Whether the file name matches the mask, * and ? as wildcards, in any case.
   */
  public static boolean matchesMask(String name, String mask) {
    String regex = java.util.regex.Pattern.quote(mask.toLowerCase()).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
    return name.toLowerCase().matches(regex);
  }
}
