package NorriTix;

import rssbus.RSBException;

/**
 * Finds what a name stands for: the class of an operation, or an object registered under it.
 */
public interface ClassResolver {
  /**
   * The class of the name, or null when none has it.
   */
  Class findClass(String className) throws RSBException;

  /**
   * The object registered under the name, or null.
   */
  Object lookupObject(String name) throws RSBException;
}
