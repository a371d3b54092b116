package NorriTix;

/**
 * The short names components are shown by.
 */
class ComponentNames {
  /**
   * The simple name of the class in lower case, without the suffix of its kind ("Operation" for
   * an operation, "Formatter" for a formatter), as StringUtils.nameOf names formatters.
   */
  public static String getDisplayName(String className, int type) {
    String name = className.substring(Math.max(className.lastIndexOf('.'), className.lastIndexOf('$')) + 1);
    String suffix = type == ComponentDescriptor.TYPE_OPERATION ? "Operation" : "Formatter";
    if (name.endsWith(suffix) && name.length() > suffix.length()) {
      name = name.substring(0, name.length() - suffix.length());
    }
    return name.toLowerCase();
  }
}
