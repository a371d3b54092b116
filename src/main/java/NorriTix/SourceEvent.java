package NorriTix;

import java.util.EventObject;

/**
 * An event of a source, with its type code.
 */
class SourceEvent extends EventObject {
  protected final int type;

  public SourceEvent(Object source, int type) {
    super(source);
    this.type = type;
  }
}
