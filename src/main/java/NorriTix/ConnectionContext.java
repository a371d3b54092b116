package NorriTix;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import rssbus.RSBCallback;
import rssbus.RSBException;
import rssbus.RSBFeedFormatter;
import rssbus.RSBFormatter;
import rssbus.RSBItemFormatter;
import rssbus.RSBLogService;
import rssbus.RSBOperation;

/**
 * The state of a running script: its named items, the item unqualified names refer to, the
 * statements entered, the formatters, and where pushed items go. The script starts with the
 * item _input current.
 */
public class ConnectionContext {
  /**
   * The items by lowercased name; each name holds a stack whose last item is the one the name
   * refers to.
   */
  public Hashtable itemsByName = new Hashtable();
  /**
   * The names of the scripts running, the innermost last.
   */
  public Stack scriptStack = new Stack();
  /**
   * Where print writes; null discards the output.
   */
  public OutputStream output;
  /**
   * The web host's handler of the request the script runs for; the driver has none.
   */
  public Object handler;
  /**
   * The flags set on the request's output, such as FormatAsEntry (one entry, not a feed).
   */
  public final java.util.Set<String> flags = new java.util.HashSet<String>();

  private final Stack<AttributeSet> current = new Stack<AttributeSet>();
  private final Stack<EntrySink> entered = new Stack<EntrySink>();
  private final Vector<ConnectionEventListener> listeners = new Vector<ConnectionEventListener>();
  private final Hashtable<String, Object> formatters = new Hashtable<String, Object>();
  private final Hashtable<String, Object> objects = new Hashtable<String, Object>();
  private SourcePosition location;
  private ItemSink parent;
  private DataNode dataNode;
  private String method = "GET";
  private int counter;
  private final AttributeSet config = new AttributeSet("config");
  private final AttributeSet stats = new AttributeSet("stats");
  private final AttributeSet attributes = new AttributeSet("attributes");
  /**
   * How the request the script serves is rendered; the scripts a script runs share it.
   */
  public State runtime = new State();
  /**
   * What the script imported, by name; ResourceLoader hands on those that runtime.importNames
   * lists to the scripts it runs.
   */
  public Hashtable imports = new Hashtable();
  /**
   * The state of the batch the request belongs to, shared with the scripts the script runs.
   */
  public Object batchState;
  private final AttributeSet outputItem = new AttributeSet();
  private final AttributeSet headerItem = new AttributeSet("header");
  private AttributeSet resultHeader = headerItem;
  private OutputStream headerStream;

  /**
   * What the web server renders a request's output with: the frames of the scripts serving it
   * (innermost last), the output template an operation chose and its extension, and the names
   * of the imports a script hands on to the scripts it runs.
   */
  public static class State {
    public final Stack frames = new Stack();
    public final Vector importNames = new Vector();
    public String template;
    public String extension;
    /**
     * The directory the web server serves the scripts from; the driver serves none.
     */
    public String scriptRoot;
  }

  /**
   * How the context runs: mode "debug" has DebugEventListener dump the request's documents as
   * each statement starts.
   */
  public static class Settings {
    public String mode;
    /**
     * Set where the scripts run only to describe tables (a schema file generated), with the
     * options of the connection they describe.
     */
    public boolean metadataOnly;
    public java.util.Hashtable<String, String> options;
  }

  public final Settings settings = new Settings();

  /**
   * The run options a data source sets for the scripts of its session (AbstractDataSource sets
   * both); the host that runs the scripts reads them.
   */
  public static class Options {
    public boolean enabled;
    public boolean strict;
  }

  public final Options options = new Options();

  /**
   * A context whose pushed items go to parent.
   */
  public ConnectionContext(ItemSink parent) {
    this.parent = parent;
    attributes.setAttr("data:httpmethod", method);
    current.push(getItem("_input"));
    setItem(new SessionStorage());
    setItem(new RsbAttributeProvider(this));
    setItem(new SettingsAttributeStore(this));
  }

  /**
   * The document node the host hands the context for the script's data, or null.
   */
  public DataNode getDataNode() {
    return dataNode;
  }

  public void setDataNode(DataNode dataNode) {
    this.dataNode = dataNode;
  }

  public ItemSink getParent() {
    return parent;
  }

  public void setParent(ItemSink parent) {
    this.parent = parent;
  }

  /**
   * The method the script is run for (GET, POST, MERGE, DELETE); script sections with a method
   * attribute run only for theirs.
   */
  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
    attributes.setAttr("data:httpmethod", method);
  }

  public Object getObject(String name) {
    return objects.get(name);
  }

  /**
   * Keeps the object under the name; null lets go of the one kept. The query the script runs for
   * ("query") is read as the item _query too.
   */
  public void setObject(String name, Object value) {
    if (value == null) {
      objects.remove(name);
    } else {
      objects.put(name, value);
    }
    if (name.equals("query") && value instanceof QueryRequest) {
      QueryRequest query = (QueryRequest) value;
      setItem(new QueryItem(query, null, query.isSchemaQuery() ? 2 : 0));
    }
  }

  /**
   * A service of the runtime by name: the object kept under the name; for "log.service" without
   * one, the log of the connection the script runs on.
   */
  public Object getService(String name) {
    Object service = getObject(name);
    if (service == null && name.equals("log.service")) {
      final ConnectionProperties cnn = (ConnectionProperties) getObject("connection");
      service = (RSBLogService) ex -> {
        if (cnn != null && cnn.getLogger() != null) {
          cnn.getLogger().log(0, "SCRIPT", StringUtils.describe(ex));
        }
      };
    }
    return service;
  }

  /**
   * The configuration of the server the script runs in (such as connect:portid); the driver's is
   * empty.
   */
  public AttributeSet getConfig() {
    return config;
  }

  /**
   * The statistics of the request the script serves (status, method, table, time ...).
   */
  public AttributeSet getStats() {
    return stats;
  }

  /**
   * The attributes of the request the script serves: its method (data:httpmethod) and the
   * settings operations give its output, such as the odata:* attributes.
   */
  public AttributeSet getAttributes() {
    return attributes;
  }

  public State getState() {
    return runtime;
  }

  public java.util.Set<String> getObjectNames() {
    return objects.keySet();
  }

  public void addListener(ConnectionEventListener listener) {
    listeners.addElement(listener);
  }

  public OutputStream getOutputStream() {
    return output;
  }

  /**
   * Where the headers of the request's output are written; null discards them.
   */
  public OutputStream getHeaderStream() {
    return headerStream;
  }

  public void setHeaderStream(OutputStream headerStream) {
    this.headerStream = headerStream;
  }

  /**
   * The headers of the request's output.
   */
  public AttributeSet getHeaderItem() {
    return headerItem;
  }

  /**
   * The headers the output is given with: the header item, or those of a script run for this
   * context that pushed items.
   */
  public AttributeSet getResultHeader() {
    return resultHeader;
  }

  public void setResultHeader(AttributeSet resultHeader) {
    this.resultHeader = resultHeader;
  }

  /**
   * Undoes what the items of a script run for this context set on it: the result header is the
   * header item again.
   */
  public void rollback() {
    resultHeader = headerItem;
  }

  // ---- items

  /**
   * The item the name refers to, or null.
   */
  public AttributeSet findItem(String name) {
    Vector v = (Vector) itemsByName.get(name.toLowerCase());
    return v == null || v.isEmpty() ? null : (AttributeSet) v.lastElement();
  }

  /**
   * The item a reference "item.attr" names, or null when the part before the dot names none (the
   * reference is then an attribute of the current item).
   */
  public AttributeSet referencedItem(String reference) {
    int dot = reference.indexOf('.');
    return dot > 0 ? findItem(reference.substring(0, dot)) : null;
  }

  /**
   * The item the name refers to, made when there is none.
   */
  public AttributeSet getItem(String name) {
    AttributeSet item = findItem(name);
    return item == null ? newItem(name) : item;
  }

  /**
   * A new item that the name refers to until it is removed.
   */
  public AttributeSet newItem(String name) {
    AttributeSet item = new AttributeSet(name);
    setItem(item);
    return item;
  }

  /**
   * An empty item of no name.
   */
  public AttributeSet newAttributes() {
    return new AttributeSet();
  }

  /**
   * Makes the item's name refer to it until it is removed.
   */
  public void setItem(AttributeSet item) {
    String name = item.getName();
    if (name != null) {
      Vector v = (Vector) itemsByName.get(name.toLowerCase());
      if (v == null) {
        v = new Vector();
        itemsByName.put(name.toLowerCase(), v);
      }
      v.addElement(item);
    }
  }

  /**
   * Requests a resource of the server: runs the script at the path with the input as its _input,
   * sharing this context's objects; the attributes of the items it pushes are gathered in output,
   * which the listener gets when the script pushed any. The last argument, the caller's options, the driver's requests take none of.
   */
  public void request(String resource, AttributeSet input, RequestListener listener, AttributeSet output, Object state)
      throws RSBException {
    final boolean[] answered = new boolean[1];
    ConnectionContext child = new ConnectionContext((ctx, item) -> {
      output.putAll(item, false);
      answered[0] = true;
    });
    child.objects.putAll(objects);
    child.getItem("_input").putAll(input, false);
    RsbScriptBuilder script = new RsbScriptBuilder(resource);
    script.parseScript();
    script.execute(child);
    if (answered[0] && listener != null) {
      listener.storeCache(this, output);
    }
  }

  /**
   * Takes the item from its name, which then refers to the item it referred to before.
   */
  public void removeItem(AttributeSet item) {
    if (item.getName() != null) {
      Vector v = (Vector) itemsByName.get(item.getName().toLowerCase());
      if (v != null) {
        v.removeElement(item);
      }
    }
  }

  public String uniqueName(String suffix) {
    return "_" + (++counter) + suffix;
  }

  public AttributeSet getInputItem() {
    return getItem("_input");
  }

  /**
   * The request's documents: its input as given (raw), the attributes the context keeps for it
   * (saved), and the output its items are built in (templated).
   */
  public AttributeSet getRawDocument() {
    return getInputItem();
  }

  public AttributeSet getSavedDocument() {
    return attributes;
  }

  public AttributeSet getTemplatedDocument() {
    return outputItem;
  }

  /**
   * Writes each attribute of the document, name and values, to the log of the connection the
   * script runs on.
   */
  public void dump(AttributeSet document) throws RSBException {
    ConnectionProperties cnn = (ConnectionProperties) getObject("connection");
    if (document == null || cnn == null || cnn.getLogger() == null) {
      return;
    }
    for (String name : document.getNames()) {
      cnn.getLogger().log(3, "DEBUG", (document.getName() == null ? "" : document.getName() + ".") + name + " = " + document.getValues(name, false));
    }
  }

  /**
   * The item the items handed on to the receiver are built in (ResourceLoader.onItem).
   */
  public AttributeSet getOutputItem() {
    return outputItem;
  }

  /**
   * Sets in the input item the default each input of the running script's info (the innermost
   * of runtime.frames) declares, where the caller gave no value.
   */
  public void prepareInput() {
    Frame frame = runtime.frames.isEmpty() ? null : (Frame) runtime.frames.peek();
    OperationDescriptor info = frame == null ? null : frame.getInfo(null);
    if (info != null) {
      setDefaults(info, getInputItem());
    }
  }

  /**
   * A context for a script this one runs: its items go to the sink, it writes to the streams
   * given, and it shares this context's objects and method.
   */
  public ConnectionContext createChild(ItemSink sink, OutputStream output, OutputStream headerStream) {
    ConnectionContext child = new ConnectionContext(sink);
    child.objects.putAll(objects);
    child.setMethod(method);
    child.output = output;
    child.headerStream = headerStream;
    return child;
  }

  /**
   * The item unqualified attribute names refer to.
   */
  public AttributeSet currentItem() {
    return current.peek();
  }

  public void pushItem(AttributeSet item) {
    current.push(item);
  }

  public AttributeSet popItem() {
    return current.pop();
  }

  /**
   * Hands a copy of the item to the receiver of the script's items.
   */
  public void push(AttributeSet item) throws RSBException {
    if (parent != null) {
      parent.onItem(this, AttributeSet.copyOf(item, false));
    }
  }

  // ---- statements

  public void setLocation(SourcePosition location) {
    this.location = location;
  }

  public SourcePosition getLocation() {
    return location;
  }

  public void enter(EntrySink statement) {
    entered.push(statement);
    for (ConnectionEventListener l : listeners) {
      l.onEvent(this, statement);
    }
  }

  public void exit(EntrySink statement) {
    entered.remove(statement);
    for (ConnectionEventListener l : listeners) {
      l.onFinish(this, statement);
    }
  }

  public void onError(EntrySink statement, RSBException ex) {
    for (ConnectionEventListener l : listeners) {
      l.onError(this, statement, ex);
    }
  }

  /**
   * True when a statement of one of these types is running.
   */
  public boolean isInside(Class... types) {
    for (EntrySink s : entered) {
      for (Class t : types) {
        if (t.isInstance(s)) {
          return true;
        }
      }
    }
    return false;
  }

  // ---- formatters and functions

  /**
   * Registers a formatter (RSBFormatter, RSBItemFormatter or RSBFeedFormatter) under a name.
   */
  public void setFormatter(String name, Object formatter) {
    formatters.put(name.toLowerCase(), formatter);
  }

  public RSBFormatter getFormatter(String name) throws RSBException {
    return (RSBFormatter) findFormatter(name, RSBFormatter.class);
  }

  public RSBItemFormatter getItemFormatter(String name) throws RSBException {
    return (RSBItemFormatter) findFormatter(name, RSBItemFormatter.class);
  }

  public RSBFeedFormatter getFeedFormatter(String name) throws RSBException {
    return (RSBFeedFormatter) findFormatter(name, RSBFeedFormatter.class);
  }

  /**
   * A formatter registered under the name, or else one whose class the name is, or else the
   * program's formatter that gives itself the name (FormatterScanner).
   */
  private Object findFormatter(String name, Class type) throws RSBException {
    Object f = name == null ? null : formatters.get(name.toLowerCase());
    if (f == null) {
      Class c = ClassLookup.find(name);
      if (c == null) {
        c = FormatterScanner.find(name);
      }
      if (c != null && type.isAssignableFrom(c)) {
        f = ClassInstantiator.create(c);
      }
    }
    if (!type.isInstance(f)) {
      throw new RSBException("rsb:format", "The formatter '" + name + "' was not found.");
    }
    return f;
  }

  public void invoke(String clazz, String func, String[] params) throws RSBException {
    invokeForValue(clazz, func, params);
  }

  /**
   * Calls the static method func(String[]) of the class and returns its result.
   */
  public Object invokeForValue(String clazz, String func, String[] params) throws RSBException {
    Class c = ClassLookup.find(clazz);
    if (c == null) {
      throw new RSBException("rsb:format", "The class '" + clazz + "' was not found.");
    }
    try {
      Method m = c.getMethod(func, String[].class);
      return m.invoke(null, new Object[] { params == null ? new String[0] : params });
    } catch (ReflectiveOperationException ex) {
      Throwable cause = ex.getCause() == null ? ex : ex.getCause();
      throw new RSBException("rsb:format", "Could not call " + clazz + "." + func + ": " + StringUtils.describe(cause), cause);
    }
  }

  // ---- operations

  /**
   * The class of the operation a script names, as OperationRegistry finds it (the configured
   * operations, the core operations, then a class name; RSSBUS. first for a name without it),
   * a short name (OperationAliases) under its full name.
   */
  public Class findOperation(String name) throws RSBException {
    String alias = OperationAliases.lookupAlias(name);
    Class c = OperationRegistry.getInstance().findClass(alias == null ? name : alias);
    if (c == null || !RSBOperation.class.isAssignableFrom(c)) {
      throw new RSBException("rsb:call", "The operation '" + name + "' was not found.");
    }
    return c;
  }

  /**
   * Runs the named operation on the input item; each item it pushes goes to the callback.
   */
  public void callOperation(String name, AttributeSet input, RSBCallback callback) throws RSBException {
    RSBOperation op = (RSBOperation) ClassInstantiator.create(findOperation(name));
    SessionContextWrapper wrapper = new SessionContextWrapper(this);
    wrapper.setInputItem(new ItemImpl(withDefaults(op, AttributeSet.copyOf(input, true))));
    wrapper.setCallback(callback);
    op.exec(wrapper);
  }

  /**
   * Runs the operation on the input in a context of its own that shares this one's objects; the
   * items it gives (those it pushes and those it hands the context) go to the sink, or without
   * one on to this context's receiver. The state and attributes are the web server's output
   * settings for the run, which the driver renders nothing with.
   */
  public void executeOperation(RSBOperation op, AttributeSet input, ItemSink sink, Object state, AttributeSet attributes)
      throws RSBException {
    final ConnectionContext run = createChild(sink != null ? sink : (c, item) -> push(item), null, null);
    SessionContextWrapper wrapper = new SessionContextWrapper(run);
    wrapper.setInputItem(new ItemImpl(withDefaults(op, AttributeSet.copyOf(input, true))));
    wrapper.setCallback(item -> run.push(((ItemImpl) item).getAttributes()));
    op.exec(wrapper);
  }

  /**
   * Runs the script the name gives (as ResourceLoader loads it) on the input for this context's
   * method, in a context of its own that shares this one's objects; with @info in the input, its
   * info entries are given instead (RSBContext.getFeed). Its items go to the sink, or without one
   * on to this context's receiver; the state and attributes are as executeOperation takes them.
   */
  public void executeScript(String name, AttributeSet input, ItemSink sink, Object state, AttributeSet attributes)
      throws RSBException {
    ItemSink to = sink != null ? sink : (c, item) -> push(item);
    SessionContextWrapper wrapper = new SessionContextWrapper(this);
    if (input.getAttr("@info") != null) {
      for (rssbus.RSBItem item : wrapper.getFeed(name, new ItemImpl(input), null)) {
        to.onItem(this, ((ItemImpl) item).getAttributes());
      }
      return;
    }
    ConnectionContext run = createChild(to, null, null);
    run.getItem("_input").putAll(input, false);
    new ResourceLoader(run, name).write(run, false);
  }

  /**
   * The input with the default each input of the operation's info declares set where the caller
   * gave no value; an info that does not read gives none.
   */
  private static AttributeSet withDefaults(RSBOperation op, AttributeSet input) {
    OperationDescriptor info = new OperationDescriptor(null, null);
    try {
      info.setInfoXml(op.info());
    } catch (Exception ex) {
      return input;
    }
    setDefaults(info, input);
    return input;
  }

  private static void setDefaults(OperationDescriptor info, AttributeSet input) {
    for (AttributeSet entry : info.getEntries("input")) {
      String def = entry.getAttr("default");
      if (def != null && entry.getName() != null && input.getAttr(entry.getName()) == null) {
        input.setAttr(entry.getName(), def);
      }
    }
  }

  // ---- scripts

  /**
   * The scripts the process has parsed, by file name.
   */
  public SiteCache getCache() {
    return SiteCache.getInstance();
  }

  /**
   * The script parsed from the file of that name (such as "people.rsb"), or null.
   */
  public ScriptFrame getScriptFrame(String name) {
    return (ScriptFrame) getCache().find(name, SiteCache.SCRIPT);
  }

  /**
   * The text of the script of the name, a file as given or in the connection's Location (for a
   * .rsb name, else the .rsd), or null when there is none.
   */
  public String findScript(String name) throws RSBException {
    java.io.File file = AppAttributeUtil.findScript(new SessionContextWrapper(this), name);
    return file.isFile() ? PathUtil.readFile(null, file.getPath(), Defaults.ENCODING) : null;
  }
}
