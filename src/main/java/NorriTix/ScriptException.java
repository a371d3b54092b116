package NorriTix;

import rssbus.RSBException;

/**
 * An error of a script, parsing or running, tagged with the keyword (or "rsb:parse",
 * "rsb:format") and the place in the script; the place is the error's details.
 */
public class ScriptException extends RSBException {
  private final SourcePosition position;

  public ScriptException(String code, String message, ScriptNode node) {
    this(code, message, node == null ? null : node.position);
  }

  public ScriptException(String code, String message, SourcePosition position) {
    super(code, message);
    this.position = position;
    if (position != null) {
      setDetails(position.toString());
    }
  }

  public SourcePosition getPosition() {
    return position;
  }
}
