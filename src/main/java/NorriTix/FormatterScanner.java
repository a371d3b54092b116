package NorriTix;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.jar.JarFile;

import rssbus.RSBException;
import rssbus.RSBFeedFormatter;
import rssbus.RSBFormatter;
import rssbus.RSBItemFormatter;
import rssbus.RSBOperation;

/**
 * Finds the formatters in a folder or jar of classes, each under the name it gives itself: the
 * name in the title of its info(), "[rss:attr | name(...)]" or "NAME(...)". Finds the SQL
 * functions (BaseFunction) and the nodes of their calls (FunctionNode) the same way, each
 * under the name its constructor gives.
 */
public class FormatterScanner {
  private static FormatterScanner program;
  private final Hashtable<String, Class> formatters = new Hashtable<String, Class>();
  private final Hashtable<String, Class> functions = new Hashtable<String, Class>();
  private final Hashtable<String, Class> nodes = new Hashtable<String, Class>();
  private final Hashtable<String, ComponentDescriptor> operations = new Hashtable<String, ComponentDescriptor>();
  private final Vector<ComponentDescriptor>[] kinds = new Vector[] { null, null, new Vector(), new Vector(), new Vector() };
  private String library;

  /**
   * The formatter class of that name (in any case) among the program's own classes, or null.
   */
  public static synchronized Class find(String name) {
    return name == null ? null : program().formatters.get(name.toLowerCase());
  }

  /**
   * The SQL function class of that name (in any case) among the program's own classes, or null.
   */
  public static synchronized Class findFunction(String name) {
    return name == null ? null : program().functions.get(name.toLowerCase());
  }

  /**
   * The node of a call to a SQL function: a new FunctionNode of the class that gives itself
   * the call's name, else a FunctionNode over the SQL function of that name; null when there
   * is neither.
   */
  public static synchronized ResourceProvider findFunctionNode(FunctionCall call, List<ResourceProvider> args)
      throws ReflectiveOperationException {
    String name = call.getName().toLowerCase();
    Class c = program().nodes.get(name);
    if (c != null) {
      return node(c, call, args);
    }
    return program().functions.containsKey(name) ? new FunctionNode(call, name, args) : null;
  }

  private static FunctionNode node(Class c, FunctionCall call, List<ResourceProvider> args) throws ReflectiveOperationException {
    Constructor ctor = c.getDeclaredConstructor(FunctionCall.class, List.class);
    ctor.setAccessible(true);
    return (FunctionNode) ctor.newInstance(call, args);
  }

  private static FormatterScanner program() {
    if (program == null) {
      program = new FormatterScanner();
      try {
        program.scan(new File(FormatterScanner.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
      } catch (Exception ex) {
        // no location to scan: no formatter is found by name
      }
    }
    return program;
  }

  /**
   * Adds the formatters and functions of the NorriTix package of the folder or jar; the first
   * class to give a name keeps it. A file that is not a jar gives the rsb:getinfo error.
   */
  public void scan(File location) throws RSBException {
    library = location.getPath();
    try {
      ClassLoader loader = new URLClassLoader(new URL[] { location.toURI().toURL() }, FormatterScanner.class.getClassLoader());
      if (location.isDirectory()) {
        String[] files = new File(location, "NorriTix").list();
        for (int i = 0; files != null && i < files.length; i++) {
          add(loader, "NorriTix/" + files[i]);
        }
      } else {
        try (JarFile jar = new JarFile(location)) {
          for (Enumeration e = jar.entries(); e.hasMoreElements();) {
            add(loader, e.nextElement().toString());
          }
        }
      }
    } catch (java.io.IOException ex) {
      throw new RSBException("rsb:getinfo", "Could not read the classes of " + location + ": " + StringUtils.describe(ex), ex);
    }
  }

  private void add(ClassLoader loader, String path) {
    if (!path.startsWith("NorriTix/") || !path.endsWith(".class") || path.indexOf('$') >= 0 || path.indexOf('/', 9) >= 0) {
      return;
    }
    try {
      Class c = Class.forName(path.substring(0, path.length() - 6).replace('/', '.'), false, loader);
      addComponent(c, library);
      if (RSBFormatter.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
        String name = nameInTitle(((RSBFormatter) ClassInstantiator.create(c)).info());
        if (name != null && !formatters.containsKey(name)) {
          formatters.put(name, c);
        }
      } else if (BaseFunction.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
        String name = ((BaseFunction) ClassInstantiator.create(c)).getName().toLowerCase();
        if (!functions.containsKey(name)) {
          functions.put(name, c);
        }
      } else if (FunctionNode.class.isAssignableFrom(c) && c != FunctionNode.class) {
        String name = node(c, null, new ArrayList<ResourceProvider>()).getName().toLowerCase();
        if (!nodes.containsKey(name)) {
          nodes.put(name, c);
        }
      }
    } catch (Exception | LinkageError ex) {
      // not a class that loads, or a formatter without a constructor to call: not a formatter here
    }
  }

  /**
   * The lowercased name in the title of an info block, or null when the title names none (as
   * "[item.attr]" of the default formatter).
   */
  static String nameInTitle(String info) throws Exception {
    OperationDescriptor d = new OperationDescriptor(null, null);
    d.setInfoXml(info);
    String title = d.getTitle();
    if (title == null) {
      return null;
    }
    if (title.trim().startsWith("[")) {
      int bar = title.indexOf('|');
      if (bar < 0) {
        return null;
      }
      title = title.substring(bar + 1);
    }
    String name = title.split("[(\\]]")[0].trim().toLowerCase();
    return name.length() == 0 ? null : name;
  }

  /**
   * The folder or jar an assembly name gives, against the current directory unless absolute.
   */
  public static String resolveAssemblyPath(ConnectionContext context, String assembly) {
    return PathUtil.resolvePath(context, assembly);
  }

  /**
   * Adds the components a script can run: with program those among the program's own classes,
   * and the operations registered by name in ConfigReader.operations (under that name).
   */
  public void scanSession(ConnectionContext context, boolean program) {
    if (program) {
      try {
        scan(new File(FormatterScanner.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
      } catch (Exception ex) {
        // no location to scan: only the registered operations are found
      }
    }
    for (Map.Entry<String, Class> e : ConfigReader.operations.entrySet()) {
      operations.put(e.getKey().toLowerCase(), new ComponentDescriptor(e.getValue(), e.getKey(), ComponentDescriptor.TYPE_OPERATION));
    }
  }

  /**
   * The operation found under the lowercased name (its registered name, full class name or short
   * name), or null.
   */
  public ComponentDescriptor findOperation(String name) {
    return operations.get(name);
  }

  public ComponentDescriptor[] getAttributeFormatters() {
    return kinds[ComponentDescriptor.TYPE_ATTRIBUTE].toArray(new ComponentDescriptor[0]);
  }

  public ComponentDescriptor[] getItemFormatters() {
    return kinds[ComponentDescriptor.TYPE_ITEM].toArray(new ComponentDescriptor[0]);
  }

  public ComponentDescriptor[] getFeedFormatters() {
    return kinds[ComponentDescriptor.TYPE_FEED].toArray(new ComponentDescriptor[0]);
  }

  /**
   * Records an operation or formatter class of the library; the first to take a name keeps it.
   */
  private void addComponent(Class c, String definition) {
    if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
      return;
    }
    int type = RSBOperation.class.isAssignableFrom(c) ? ComponentDescriptor.TYPE_OPERATION
        : RSBFormatter.class.isAssignableFrom(c) ? ComponentDescriptor.TYPE_ATTRIBUTE
        : RSBItemFormatter.class.isAssignableFrom(c) ? ComponentDescriptor.TYPE_ITEM
        : RSBFeedFormatter.class.isAssignableFrom(c) ? ComponentDescriptor.TYPE_FEED : 0;
    if (type == ComponentDescriptor.TYPE_OPERATION) {
      ComponentDescriptor d = new ComponentDescriptor(c, definition, type);
      operations.putIfAbsent(c.getName().toLowerCase(), d);
      operations.putIfAbsent(d.getDisplayName().toLowerCase(), d);
    } else if (type != 0) {
      kinds[type].add(new ComponentDescriptor(c, definition, type));
    }
  }
}
