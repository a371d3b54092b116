package NorriTix;

/**
 * Finds a class by its full name, such as NorriTix.GetInfoOperation.
 */
public class ClassLookup {
  /**
   * The class, or null when there is none of that name.
   */
  public static Class find(String name) {
    if (name == null || name.indexOf('.') < 0) {
      return null;
    }
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException | LinkageError ex) {
      return null;
    }
  }
}
