package NorriTix;

import rssbus.RSBContext;

/**
 * The parser the XML table operation reads rows with; attributes become columns when
 * PushAttributes is set.
 */
public class XmlReader extends CollectionModes {
  public XmlReader(RSBContext context) {
    super(context);
  }
}
