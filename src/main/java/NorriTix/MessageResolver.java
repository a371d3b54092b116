/*
 * Resolves message keys for MessageFormatter through one shared instance and builds RSBException
 * errors from them; localize returns the key itself unless a Japanese text is cached for it.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBException;

public class MessageResolver implements Localizer {
  public final static MessageResolver INSTANCE = new MessageResolver();  
  public final static String MISSING_PATH_MESSAGE = "Could not resolve an initial path from where to start listing files. Please specify one using the connection property 'Path'.";
  
  private Hashtable<String, String> cache = null;
    
  protected MessageResolver() {
    this.cache = new Hashtable<String, String>();    
  }

  @Override
  public String localize(String language, String key) {
    String retVal = key;    
    // language must not be null; a cached value that is null or empty also leaves the key
    // unchanged.
    if (language.equals(MessageFormatter.JAPANESE)) {
      String value = this.cache.get(key);
      if (!StringUtils.isNullOrEmpty(value))
        retVal = value;
    }
    
    return retVal;
  }
  
  public static String format(String messageKey, Object... arguments) {
    return MessageFormatter.format(MessageResolver.INSTANCE, messageKey, arguments);
  }
  
  public static RSBException createError(String errorCodeKey, String messageKey, Object... arguments) {
    return MessageFormatter.createException(MessageResolver.INSTANCE, errorCodeKey, messageKey, arguments);
  }
  
  public static RSBException wrap(Exception ex) {
    // Every wrapped exception gets error code 300, with its description as the message.
    return new RSBException("300", StringUtils.describe(ex));
  }
}
