/*
 * Holds a named task's state, timestamp and string value, and ties the task to a shared
 * TaskRegistry by name. setValue checks an optional KeyValueStore validator before storing, and
 * the cache helpers look the task up by name, never by key.
 */
package NorriTix;

abstract class AbstractTask
{
  private final String name;
  private final String key;
  private final TaskRegistry cache;
  private TaskState state;
  private String value = "";

  private long timestamp;

  private KeyValueStore validator = null;

  protected AbstractTask(String key, String name, TaskRegistry cache)
  {
    this.name = name;
    this.cache = cache;

    this.state = TaskState.Idle;
    this.key = key;
  }

  public TaskState getState() {
    return this.state;
  }
  public void setState(TaskState state) {
    this.state = state;
  }
  /**
   * Only the timestamp accessors are synchronized; state and value are read and written without
   * locking.
   */
  public synchronized void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public synchronized long getTimestamp() {
    return this.timestamp;
  }
  public String getKey() {
    return this.key;
  }
  public String getValue() {
    return this.value;
  }
  public boolean hasValue() {
    return !StringUtils.isNullOrEmpty(this.value);
  }

  /**
   * With a validator set, a value for which findTable returns null is refused with false and the
   * old value is kept; without a validator any value, null included, is stored.
   */
  public boolean setValue(String value) {
    if ((this.validator != null) && (this.validator.findTable(value) == null)) {
      return false;
    }
    this.value = value;
    return true;
  }

  public void setValidator(KeyValueStore value)
  {
    this.validator = value;
  }

  public KeyValueStore getValidator() {
    return this.validator;
  }

  public void removeFromCache()
  {
    if (this.cache.contains(this.name))
      this.cache.remove(this.name);
  }

  public boolean isInCache()
  {
    return this.cache.contains(this.name);
  }

  public String getName() {
    return this.name;
  }
}
