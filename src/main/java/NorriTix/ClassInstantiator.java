package NorriTix;

import rssbus.RSBException;

/**
 * Makes an instance of a class through its constructor without parameters, which need not be
 * public.
 */
public class ClassInstantiator {
  public static Object create(Class type) throws RSBException {
    try {
      java.lang.reflect.Constructor ctor = type.getDeclaredConstructor();
      ctor.setAccessible(true);
      return ctor.newInstance();
    } catch (ReflectiveOperationException ex) {
      Throwable cause = ex.getCause() == null ? ex : ex.getCause();
      throw new RSBException("500", "Could not create an instance of " + type.getName() + ": " + StringUtils.describe(cause), cause);
    }
  }
}
