package NorriTix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import rssbus.RSBException;

/**
 * Helper class used to normalize paths handled by the parsers. Provides methods for
 * string manipulation and helper data structure such as a counted name stack used to
 * compute xpaths.
 */
public class PathHelper {
  
  /**
   * The text encoding.
   */
  protected String encoding;
  
  /**
   * Flag that decides whether values should be returned in lower case.
   */
  protected boolean lowerCaseValues;
  
  /**
   * Character used to replace wildcard (*) in the path utils. 
   */
  public static String wildcardReplacement;

  /**
   * Ends a repeat element whose rows are the children of one element, whatever their names, as
   * in /json/users/*.
   */
  public static final String arrayMarker = "/*";
  
  static {
    // Every "*" in a path passed to normalizePath becomes this string, so changing it changes
    // every key produced by copyTable.
    wildcardReplacement = "%";
  }
  
  /**
   * Last error that occurred while parsing.
   */
  public Exception error;

  /**
   * Default constructor - sets up the defaults for protected variables.
   */
  public PathHelper() {
    super();
    // By default, copyWithDefaults lower-cases values.
    encoding = "utf-8";
    lowerCaseValues = true;
  }
  
  /**
   * Sets the value for the {@link #encoding} variable.
   * 
   * @param encoding the value for the {@link #encoding} variable.
   */
  public void setEncoding (String encoding) {
    this.encoding = encoding;
  }

  /**
   * Throws an exception when there was an error in the handler logic.
   */
  public void throwIfError() throws RSBException {

    // A stored RSBException is rethrown as it is; any other error is wrapped with a JSON parsing
    // message and its description.
    if (null != error) {
      if (error instanceof RSBException) {
        throw (RSBException) error;
      }

      throw new RSBException("JSON parsing error.", StringUtils.describe(error));
    }
  }

  /**
   * Takes an element's name as returned from the parser and returns a universal
   * path that represents the location of the element, keeping any js array syntax.
   * 
   * @param path the path name provided by the parser.
   * 
   * @return the normalized path of the current value.
   */
  public static String normalizePath(String path) {
    return normalizePath (path, false);
  }
  
  /**
   * <p>
   * Takes an element's name as returned from the parser, and optionally strips 
   * out the js array syntax, returning a universal path that represents the 
   * location of the element.
   * </p>
   * <p>
   * For example, given <code>/root/company[0]/id</code>, this function will return
   * <code>/root/company/id</code> if removeJs is set to true.
   * </p>
   * <p>
   * Any prefix before a colon in a path segment is removed.
   * </p>
   * 
   * @param path the path name provided by the parser.
   * @param removeJs remove the js array brackets.
   * 
   * @return the normalized path of the current value.
   */
  public static String normalizePath (String path, boolean removeJs) {
    // An empty path gives an empty result, and a null path throws NullPointerException here.
    if (path.length() <= 0) {
      return "";
    }
    
    // Backslashes are turned into slashes first, so every later check only has to look for "/".
    // For example, "a\b*" becomes "/a/b%".
    String npath = path.replaceAll("\\\\","/").replaceAll("\\*",wildcardReplacement);
    
    if (!npath.startsWith("/"))
      npath = "/" + npath;
    
    // A lone "/" is returned unchanged. Otherwise only one trailing slash is dropped.
    if (npath.endsWith("/")) {
      if (npath.length () == 1) {
        return npath;
      }
      npath = npath.substring(0, npath.length ()-1);
    }
    
    if (removeJs) {
      // Only "[0]" is stripped. For example, "/root/company[0]/id" becomes "/root/company/id", but
      // "/a[1]/b" keeps its index.
      npath = npath.replaceAll("\\[0\\]","");
    }
    
    // NOTE: All the components will be offset by one because of the initial slash.
    String[] pathParts = StringUtils.split(npath, false, "/");
    
    String fpath  = "";
    
    // Empty segments are skipped, so doubled slashes never produce an empty name.
    for (int i = 0; i < pathParts.length; i++) {
      if (StringUtils.isNullOrEmpty(pathParts[i]))
        continue;
      
      String part = pathParts[i];
      // Everything up to and including the first colon is dropped. When there is no colon, -1 + 1
      // makes the substring start at 0.
      int namespaceSplitIndex = pathParts[i].indexOf(':');
      
      // NOTE: It's possible that the last portion of the name contains an attribute.
      if ((i == pathParts.length - 1) && (pathParts[i].indexOf('[') > 0)) {
        int start = pathParts[i].indexOf('['); 
        fpath += "/" + part.substring(namespaceSplitIndex > start ? 0 : namespaceSplitIndex + 1, start);
        
        String att = pathParts[i].substring(start);
        
        // Strip whitespace and quote entities from the attribute part.
        att = StringUtils.replaceAll(att, "\\s+|&quot;", "");
        
        fpath += att;
      }
      else{
        fpath += "/" + part.substring(namespaceSplitIndex+1, part.length());
      }
    }
    
    return fpath;
  }
  

  /**
   * Copies a table of strings using the normalized path as a key. See {@link #normalizePath(String)}
   * for details on normalization. 
   *  
   * @param src the source table to be copied.
   * @return a copy of the string table.
   */
  public Hashtable copyWithDefaults (Hashtable src) {
    // This uses the instance lowerCaseValues setting and always strips "[0]".
    return copyTable (src, lowerCaseValues, true);
  }
  
  /**
   * Copies a table of strings using the normalized path as a key. See {@link #normalizePath(String)}
   * for details on normalization. 
   *  
   * @param src the source table to be copied.
   * @param toLower flags whether we should lower case values or not
   * @param removeJs flags whether we should remove JSON array brackets from the path.
   * @return a copy of the string table.
   */
  public Hashtable copyTable (Hashtable src, boolean toLower, boolean removeJs) {
    // A null source yields an empty table, never null.
    if (src == null) {
        return new Hashtable (1);
    }
    
    /*
     * Finds the closest hash table size for the current table, calculating the 
     * one at twice the original size.
     */
    int size = src.size () * 2;
    // Picks the first listed size greater than twice the entry count. For example, 15 entries give
    // 30, which becomes 31. Beyond 401, the doubled count is used as it is.
    for (int i = 0; i < hashTableSizes.length; i++) {
      if (hashTableSizes[i] > size) {
        size = hashTableSizes[i];
        break;
      }
    }    
    Hashtable table = new Hashtable (size);
    
    Enumeration keys = src.keys ();
    while (keys.hasMoreElements ()) {
      // Keys and values must be Strings. Keys that normalize to the same path overwrite each
      // other, and which value survives depends on enumeration order.
      String key = (String) keys.nextElement ();
      
      String value   = (String) src.get (key);
      String nvalue  = toLower ? value.toLowerCase () : value;
      table.put (normalizePath (key, removeJs), nvalue);
    }
    return table;
  }
  
  /**
   * Must stay in ascending order, because copyTable stops at the first entry larger than its
   * target.
   */
  static int [] hashTableSizes = {
    11, 23, 31, 43, 61, 83, 101, 127, 149, 163, 181, 211, 233, 251, 271, 293, 313, 
    347, 373, 401
  };
  
  /*
   * ============================================================================
   * CountedNameStack DEFINITION.
   * ============================================================================
   */
  public class CountedNameStack {
    
    /**
     * These are parallel arrays indexed by depth. names and counts hold the stack, while keyLists
     * and countLists record each name seen at a level, so repeated siblings get counts 0, 1, 2 and
     * so on.
     */
    private String[]     names;
    private int[]        counts;
    private ArrayList[]  keyLists;
    private ArrayList[]  countLists;
    private int          capacity;
    private int          depth;
    
    public CountedNameStack() {
      capacity      = 16;
      depth         = 0;
      names         = new String    [capacity];
      counts        = new int       [capacity];
      keyLists      = new ArrayList [capacity];
      countLists    = new ArrayList [capacity];
    }
    
    public void clear() {
     // Only depth is reset. The per-level lists survive, so a name pushed again after clear
     // continues its old count.
     depth = 0; 
    };
    
    public void push (String name) {
      /*
       * Ensure we have enough array space to hold the stack.
       */
      if (depth == capacity) {
        // Capacity doubles when full, and only the first depth entries of each array are carried
        // over.
        capacity *= 2;
        
        String[] tnames = new String[capacity];
        System.arraycopy(names, 0, tnames, 0, depth);
        names = tnames;
        
        int[] tcounts = new int[capacity];
        System.arraycopy(counts, 0, tcounts, 0, depth);
        counts = tcounts;
        
        ArrayList[] tkeyLists = new ArrayList[capacity];
        System.arraycopy(keyLists, 0, tkeyLists, 0, depth);
        keyLists = tkeyLists;
        
        ArrayList[] tcountLists = new ArrayList[capacity];
        System.arraycopy(countLists, 0, tcountLists, 0, depth);
        countLists = tcountLists;
      }
      
      // Create a new array list if it's the first time we're processing this level.
      if (keyLists[depth] == null) {
        keyLists[depth]   = new ArrayList ();
        countLists[depth] = new ArrayList ();
      }
      
      /*
       * Try to find the element in the list. If it's there, increase its occurrence 
       * count. Otherwise, set the count to zero (0) and add it to the lists.
       */
      int count = 0;
      // Matching uses equals, with a linear search through the names seen at this level.
      int index = keyLists[depth].indexOf (name);
      
      if (index >= 0) {
        count = (Integer) countLists[depth].get (index);
        count += 1;
        countLists[depth].set (index, count);
      }
      else {
        keyLists[depth].add (name);
        countLists[depth].add (0);
      }
      
      // Finally, update the stack data.
      names[depth]  = name;
      counts[depth] = count;
      depth++;
    }
    
    public void pop () {
      // Popping an empty stack does nothing.
      if (depth <= 0) {
        return;
      }
      /*
       * Clean up the index array if necessary (only if we're below the array's 
       * capacity).
       */
      if (depth < keyLists.length) {
        keyLists[depth]   = null;
        countLists[depth] = null; 
      }
      depth--; 
    }
    
    public String peek () {
      // On an empty stack this throws ArrayIndexOutOfBoundsException, as do setCount and
      // increment.
      return names[depth -1]; 
    }
    
    public String nameAt (int i) {
      return names[i];
    }
    
    public void setCount (int count) {
      counts[depth-1] = count;
    }
    
    public int currentCount () {
      // An empty stack reports -1 instead of throwing.
      if (depth == 0) {
        return -1;
      }
      return counts[depth - 1];
    }
    
    public int countAt (int i) {
      return counts[i];
    }
    
    public void increment () {
      counts[depth-1]++; 
    }
    
    public int size () {
      return depth; 
    }
  }
}
