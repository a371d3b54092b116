/*
 * Listens for connection events and, on each event whose context settings mode is "debug", dumps
 * the raw, saved and templated documents in that order. Finish and error events do nothing.
 */
package NorriTix;

import rssbus.RSBException;

/**
 * Event listener that dumps the context's three attribute sets
 * when the context's mode is "debug".
 */
public class DebugEventListener implements ConnectionEventListener {

  @Override
  public void onEvent(ConnectionContext context, EntrySink entry) {

    String debug = context.settings.mode;

    // A null mode counts as not debug, and the match is case-sensitive.
    if (debug != null && debug.equals("debug")) {

      AttributeSet rawDoc = context.getRawDocument();
      AttributeSet savedDoc = context.getSavedDocument();
      AttributeSet templatedDoc = context.getTemplatedDocument();

      try {
        context.dump(rawDoc);
        context.dump(savedDoc);
        context.dump(templatedDoc);
      } catch (RSBException rye) {
      }
    }
  }

  @Override
  public void onFinish(ConnectionContext context, EntrySink entry) {
  }

  @Override
  public void onError(ConnectionContext context, EntrySink entry, RSBException ex) {
  }

}
