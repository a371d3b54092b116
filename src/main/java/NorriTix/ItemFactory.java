package NorriTix;

import java.util.ArrayList;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Creates items: empty ones, and copies that keep every value of every attribute.
 */
public class ItemFactory {
  public static RSBItem create() {
    return new ItemImpl(new ItemSource());
  }

  /**
   * A copy of an ItemImpl; changing the copy leaves the original as it was.
   */
  public static RSBItem create(RSBItem item) throws RSBException {
    ItemSource copy = new ItemSource();
    ItemSource from = ((ItemImpl)item).getSource();
    for (String name : from.getNames()) {
      copy.setValues(name, new ArrayList<String>(from.getValues(name)));
    }
    return new ItemImpl(copy);
  }
}
