package rssbus;

import java.util.Hashtable;

import NorriTix.ItemFactory;

/**
 * The state a script or operation runs in. Objects that the parts share, such as the connection
 * under "connection", are kept by name. An operation reads its inputs from the input item, sets
 * the attributes of the item it is making with setOutput, and hands that item on with pushItem.
 */
public class RSBContext {
  private final Hashtable<String, Object> objects = new Hashtable<String, Object>();
  private RSBItem input = ItemFactory.create();
  private RSBItem output = ItemFactory.create();
  private RSBCallback callback;

  public Object getObject(String name) {
    return objects.get(name);
  }

  public void setObject(String name, Object value) {
    objects.put(name, value);
  }

  public void setInputItem(RSBItem input) {
    this.input = input;
  }

  /**
   * The receiver of the items pushItem hands on; without one they are dropped.
   */
  public void setCallback(RSBCallback callback) {
    this.callback = callback;
  }

  public String getInput(String name) throws RSBException {
    return input.getAttr(name);
  }

  public void setOutput(String name, String value) throws RSBException {
    output.setAttr(name, value);
  }

  /**
   * Hands the output item on and starts a new, empty one.
   */
  public void pushItem() throws RSBException {
    RSBItem item = output;
    output = ItemFactory.create();
    if (callback != null) {
      callback.fireItem(item);
    }
  }
}
