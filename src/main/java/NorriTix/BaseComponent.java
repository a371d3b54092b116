package NorriTix;

/**
 * The base of the archive components: the settings given by config("Name=Value"), the status
 * and the disposal of a component.
 */
abstract class BaseComponent {
  /** The object the component works for, as its maker gives it. */
  protected Object owner;
  protected int status;
  protected boolean disposed = false;
  /** The encoding of the component's text. */
  protected String encoding = "";
  /** The platform the components run on: 0, a desktop's or server's JVM (1 is Android's). */
  static final int platform = 0;
  /** The data of an event that carries no bytes. */
  protected static final byte[] emptyData = new byte[0];

  protected BaseComponent(Object owner) {
    this.owner = owner;
  }

  protected void setStatus(int status) {
    this.status = status;
  }

  public void setDisposed(boolean value) {
    disposed = value;
  }

  protected void setEncoding(String value) {
    this.encoding = value;
  }

  /**
   * The length of a text, 0 for null.
   */
  protected static int lengthOf(String text) {
    return text == null ? 0 : text.length();
  }

  /**
   * Reports an error to the component's listener; a component without one reports nothing.
   */
  public void reportError(int code, String message) {
  }

  /**
   * Sets a setting given as "Name=Value" and returns "", or returns the value of a setting
   * given as "Name".
   */
  public String config(String setting) throws ArchiveException {
    return config(new ConfigProperty(setting));
  }

  /**
   * The settings of the component; a name no component knows fails.
   */
  protected String config(ConfigProperty prop) throws ArchiveException {
    throw new ArchiveException(0, "Unknown configuration setting: " + prop.getName() + ".");
  }

  /**
   * Gives other threads their turn during a long run.
   */
  protected void doEvents(int index) {
    Thread.yield();
  }
}
