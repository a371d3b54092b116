package rssbus;

/**
 * The script language's view of a running script: its items by name.
 */
public interface RSBLanguageService {
  /**
   * The item the name refers to, or null.
   */
  RSBItem getItem(String name) throws RSBException;
}
