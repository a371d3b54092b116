package NorriTix;

import java.util.ArrayList;
import java.util.List;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * An operation that a document streams through in chunks. A reader parses each chunk it is given
 * (parseChunk) and hands what it reads on to the context and the listeners added to it (addInput),
 * and flush ends the document. A writer writes a document out: start begins it (begin, with the
 * prefix written), the items given (addInput, setItem) are written by flushItems, and finish
 * ends it, the header before all it wrote being its result. The settings come from the context's
 * inputs (configure), read when the operation is made.
 */
public abstract class StreamOperation {
  protected RSBContext context;

  /**
   * A writer's settings: the text its result starts with (header), the names of the key
   * attributes of the items (keys), the text written before the first item (prefix), and the
   * namespace and element name the items are written under.
   */
  protected String header = "";
  protected List<String> keys = new ArrayList<String>();
  protected String prefix = "";
  protected String namespace = "";
  protected String element = "row";
  /**
   * The items given and not yet written, and the writer's result once it finished.
   */
  protected List<Object> values = new ArrayList<Object>();
  protected String result;

  private final List<String> ignored = new ArrayList<String>();
  private StringBuilder output = new StringBuilder();
  private boolean explicitStart;
  private boolean started;

  public StreamOperation() {
  }

  public StreamOperation(RSBContext context) throws RSBException {
    this.context = context;
    configure(context);
  }

  /**
   * With explicitSO, a writer is begun only by start; otherwise the first item or chunk given
   * begins it.
   */
  public StreamOperation(RSBContext context, boolean explicitSO) throws RSBException {
    this(context);
    this.explicitStart = explicitSO;
  }

  /**
   * Reads the operation's settings from the context's inputs: for a writer, header, keys (a
   * comma-separated list), prefix, namespace and element.
   */
  public void configure(RSBContext context) throws RSBException {
    header = StringUtils.defaultIfEmpty(context.getInput("header"), "");
    keys = new ArrayList<String>();
    for (String key : StringUtils.split(StringUtils.defaultIfEmpty(context.getInput("keys"), ""), true, ",")) {
      keys.add(key.trim());
    }
    prefix = StringUtils.defaultIfEmpty(context.getInput("prefix"), "");
    namespace = StringUtils.defaultIfEmpty(context.getInput("namespace"), "");
    element = StringUtils.defaultIfEmpty(context.getInput("element"), "row");
  }

  /**
   * Takes a listener or other input that what is read is handed on to; a writer takes an item to
   * write.
   */
  public void addInput(Object input) throws RSBException {
    beginOnce();
    if (input instanceof RSBItem) {
      for (String path : ignored) {
        ((RSBItem) input).clearAttrs(path);
      }
    }
    values.add(input);
  }

  /**
   * Leaves out the value at the path: a writer writes no attribute of the name.
   */
  public void ignoreValue(String path) {
    ignored.add(path);
  }

  /**
   * A reader parses the chunk; a writer writes it as it is.
   */
  public void parseChunk(char[] ch, int start, int len) throws Exception {
    beginOnce();
    writeChars(ch, start, len);
  }

  /**
   * Ends the document: what is pending is read and handed on, or written.
   */
  public void flush() throws RSBException {
    flushItems();
  }

  /**
   * Starts over for another document.
   */
  public void reset() throws RSBException {
    values.clear();
    output = new StringBuilder();
    result = null;
    started = false;
  }

  /**
   * Begins the output for the operation's context.
   */
  public void start() throws RSBException {
    started = true;
    begin(context);
  }

  /**
   * Sets the writer up for the context: its settings read and the prefix written.
   */
  public void begin(RSBContext context) throws RSBException {
    configure(context);
    output = new StringBuilder();
    writeText(prefix);
  }

  public void writeText(String text) {
    output.append(text);
  }

  /**
   * Takes an item to write, as addInput does.
   */
  public void setItem(Object item) throws RSBException {
    addInput(item);
  }

  /**
   * Writes the items given, each as its text, and forgets them.
   */
  public void flushItems() throws RSBException {
    for (Object value : values) {
      writeText(String.valueOf(value));
    }
    values.clear();
  }

  public void writeChars(char[] ch, int start, int length) throws Exception {
    writeText(new String(ch, start, length));
  }

  /**
   * Writes what is pending and ends the output: the result is the header and what was written.
   */
  public void finish() throws RSBException {
    flushItems();
    result = header + output;
  }

  private void beginOnce() throws RSBException {
    if (!started && !explicitStart && context != null) {
      start();
    }
  }
}
