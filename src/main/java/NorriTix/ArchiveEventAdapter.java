package NorriTix;

/**
 * An ArchiveEventListener for a handler and the object the events are of; the subclass passes the
 * events on.
 */
abstract class ArchiveEventAdapter implements ArchiveEventListener {
  protected final ArchiveHandler target;
  protected final Object source;

  ArchiveEventAdapter(ArchiveHandler target, Object source) {
    this.target = target;
    this.source = source;
  }
}
