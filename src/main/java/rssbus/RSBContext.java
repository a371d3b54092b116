package rssbus;

import java.util.Hashtable;

import NorriTix.ItemFactory;
import NorriTix.RsbQueueIterator;
import NorriTix.SessionContextWrapper;

/**
 * The state a script or operation runs in. Objects that the parts share, such as the connection
 * under "connection", are kept by name. An operation reads its inputs from the input item, sets
 * the attributes of the item it is making with setOutput, and hands that item on with pushItem.
 */
public class RSBContext {
  private final Hashtable<String, Object> objects = new Hashtable<String, Object>();
  private RSBItem input = ItemFactory.create();
  private RSBItem output = ItemFactory.create();
  /** The context whose output item an operation run by call fills. */
  private RSBContext caller;
  private RSBCallback callback;

  public Object getObject(String name) {
    return objects.get(name);
  }

  /**
   * Keeps the object under the name; null lets go of the one kept.
   */
  public void setObject(String name, Object value) {
    if (value == null) {
      objects.remove(name);
    } else {
      objects.put(name, value);
    }
  }

  public java.util.Set<String> getObjectNames() {
    return objects.keySet();
  }

  /**
   * A service of the runtime by name, such as "file.service": the object kept under the name.
   */
  public Object getService(String name) {
    return getObject(name);
  }

  /**
   * The absolute path of a path a script names; ~ stands for the home directory.
   */
  public String mapPath(String path) {
    return path == null ? null : NorriTix.PathUtil.resolvePath(null, path);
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

  public String getInput(String name, int index) throws RSBException {
    return input.getAttr(name, index);
  }

  public int getInputCount(String name) throws RSBException {
    return input.getAttrCount(name);
  }

  public RSBItem getInputItem() {
    return input;
  }

  /**
   * A new, empty item.
   */
  public RSBItem createItem() {
    return ItemFactory.create();
  }

  /**
   * The item setOutput fills, which pushItem hands on.
   */
  public RSBItem getOutputItem() {
    return caller != null ? caller.getOutputItem() : output;
  }

  public void setOutput(String name, String value) throws RSBException {
    getOutputItem().setAttr(name, value);
  }

  /**
   * Sets the value at the index of a multi-valued output attribute.
   */
  public void setOutput(String name, String value, int index) throws RSBException {
    getOutputItem().setAttr(name, value, index);
  }

  /**
   * Hands the output item on and starts a new, empty one.
   */
  public void pushItem() throws RSBException {
    if (caller != null) {
      // The caller's output item is handed on; when the callback leaves it in place, it is
      // emptied for the next item.
      RSBItem item = caller.getOutputItem();
      callback.fireItem(item);
      if (caller.getOutputItem() == item) {
        item.clearAttrs("*");
      }
      return;
    }
    RSBItem item = output;
    output = ItemFactory.create();
    if (callback != null) {
      callback.fireItem(item);
    }
  }

  /**
   * Runs the operation on a copy of the item, in a context that shares this one's objects. The
   * operation fills this context's output item, and each item it pushes goes to the callback;
   * without one it is pushed on from this context.
   */
  public void call(RSBOperation operation, RSBItem item, RSBCallback callback) throws RSBException {
    SessionContextWrapper inner = new SessionContextWrapper(SessionContextWrapper.of(this).getConnection());
    inner.setInputItem(ItemFactory.create(item));
    ((RSBContext) inner).caller = this;
    inner.setCallback(callback != null ? callback : pushed -> pushItem());
    operation.exec(inner);
  }

  /**
   * Runs the operation of the name (as a script's call finds it) on a copy of the item, in a
   * context of its own that shares this one's objects; each item it gives goes to the callback,
   * or without one to the receiver of the script this context runs in.
   */
  public void call(String operation, RSBItem item, RSBCallback callback) throws RSBException {
    call(operation, item, callback, null, null);
  }

  /**
   * As call(operation, item, callback), with the state and the attributes the operation is run
   * with, as ConnectionContext.executeOperation takes them.
   */
  public void call(String operation, RSBItem item, RSBCallback callback, Object state, RSBItem attributes) throws RSBException {
    NorriTix.ConnectionContext connection = SessionContextWrapper.of(this).getConnection();
    RSBOperation op = (RSBOperation) NorriTix.ClassInstantiator.create(connection.findOperation(operation));
    connection.executeOperation(op, ((NorriTix.ItemImpl) ItemFactory.create(item)).getAttributes(),
        callback == null ? null : new NorriTix.CallbackAdapter(callback), state,
        attributes == null ? null : ((NorriTix.ItemImpl) ItemFactory.create(attributes)).getAttributes());
  }

  /**
   * Runs the operation on a copy of the item; the items it pushes are pushed on from this context.
   */
  public void call(RSBOperation operation, RSBItem item) throws RSBException {
    call(operation, item, null);
  }

  /**
   * The items a script gives for the input item (see AppAttributeUtil.getFeed); with a callback,
   * each also goes to it.
   */
  public RSBItem[] getFeed(String script, RSBItem input, RSBCallback callback) throws RSBException {
    RSBItem[] items = NorriTix.AppAttributeUtil.getFeed(this, script, input);
    if (callback != null) {
      for (RSBItem item : items) {
        callback.fireItem(item);
      }
    }
    return items;
  }

  /**
   * The items the operation pushes for the input item, each a copy; none reaches this context's
   * output.
   */
  public RSBItem[] getFeed(RSBOperation operation, RSBItem input) throws RSBException {
    java.util.ArrayList<RSBItem> items = new java.util.ArrayList<RSBItem>();
    RSBContext savedCaller = caller;
    RSBItem savedOutput = output;
    caller = null;
    output = ItemFactory.create();
    try {
      call(operation, input, pushed -> items.add(ItemFactory.create(pushed)));
    } finally {
      caller = savedCaller;
      output = savedOutput;
    }
    return items.toArray(new RSBItem[0]);
  }

  /**
   * Hands the item to the web server's feed of the name, such as its request log
   * (appSetAPIRequestLogs, which takes a RequestLogFeed); the driver runs no web server, so no
   * feed takes it.
   */
  public void getFeed(String feed, RSBItem item) {
  }

  /**
   * Sets the title and description of the output item and pushes it.
   */
  public void pushItem(String title, String description) throws RSBException {
    setOutput("title", title);
    setOutput("description", description);
    pushItem();
  }

  /**
   * Starts the operation on the input item; its items are read through the iterator while it
   * runs on a thread of its own, which starts with the first read.
   */
  public RSBIterator iterate(RSBOperation operation, RSBItem input) throws RSBException {
    return new RsbQueueIterator(SessionContextWrapper.of(this), operation, input);
  }
}
