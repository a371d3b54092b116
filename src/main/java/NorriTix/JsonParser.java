package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Reads a JSON text and hands each entry at a path, such as /json/paths/, to the handler as the
 * context's output item, one attribute a field.
 */
public class JsonParser extends CollectionModes {
  public JsonParser(RSBContext context) {
    super(context);
  }

  public void parse(String text, String path) throws RSBException {
    repeatElements.clear();
    repeatElements.add(path);
    parse(text);
  }
}
