package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * A step that changes each row item of a table before it is handed on: init reads what it needs
 * from the context once, process changes an item.
 */
public abstract class ItemProcessor {
  public abstract void init(RSBContext context) throws RSBException;

  public abstract void process(RSBItem item) throws RSBException;
}
