package NorriTix;

import java.util.Hashtable;

/**
 * The tasks of a cache by name (AbstractTask).
 */
public class TaskRegistry {
  private final Hashtable<String, AbstractTask> tasks = new Hashtable<String, AbstractTask>();

  public boolean contains(String name) {
    return tasks.containsKey(name);
  }

  public void remove(String name) {
    tasks.remove(name);
  }
}
