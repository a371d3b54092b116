package NorriTix;

/**
 * Told of the text of a context: its name, the id it starts at and the text.
 */
interface Listener {
  void onText(String contextName, int startContextId, String text);
}
