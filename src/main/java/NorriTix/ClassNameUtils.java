package NorriTix;

/**
 * Parts of full class names.
 */
class ClassNameUtils {
  /**
   * The package of a full class name, or "" for a class outside any package.
   */
  public static String getPackageName(String className) {
    int dot = className.lastIndexOf('.');
    return dot < 0 ? "" : className.substring(0, dot);
  }
}
