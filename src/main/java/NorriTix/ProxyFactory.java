/*
 * Wraps an ArchiveHandler in an ArchiveEventListener whose callbacks forward to that handler;
 * create only delegates to createWrapper.
 */
package NorriTix;

class ProxyFactory {
  public static ArchiveEventListener create(ArchiveHandler target, Object arg) {
    return createWrapper(target, arg);
  }

  /**
   * Entry and entry-end events both reach handleEntry, messages go to handleMessage and errors go
   * to handleError. Any Throwable thrown during construction makes the method return null instead
   * of an exception.
   */
  private static ArchiveEventListener createWrapper(ArchiveHandler target, final Object arg) {
    try {
      ArchiveEventListener m = new ArchiveEventAdapter(target, arg) {
        @Override
        public void onEntry(byte[] data, String name, String type, String value, boolean[] flags)
        {
          target.handleEntry(data, name, type, value, flags);
        }

        @Override
        public void onEntryEnd(byte[] data, String name, String type, String value, boolean[] flags)
        {
          target.handleEntry(data, name, type, value, flags);
        }

        @Override
        public void onMessage(String message) {
          target.handleMessage(message);
        }

        @Override
        public void onError(ArchiveException error, Object first, Object second) {
          target.handleError(error, first, second);
        }
      };
      return m;
    } catch (Throwable e) {
    }
    return null;
  }
}
