package NorriTix;

import java.util.Vector;

/**
 * An entry of a SharePoint REST (OData verbose) answer: its property names and values, a value
 * being text (null for null) or a FeedEntry of its own; a deferred property keeps only its URI,
 * and a collection (results) its members as values. typeName is the entry's __metadata type.
 */
public class FeedEntry {
  public final Vector<String> names = new Vector<String>();
  public final Vector<Object> values = new Vector<Object>();
  public String deferredUri;
  public String typeName;
  public boolean isCollection;
}
