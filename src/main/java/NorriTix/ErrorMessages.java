/*
 * Localizer holding English message templates. localize returns the key itself unless the language
 * is MessageFormatter.JAPANESE and a non-empty override exists for that key. The static format and
 * createException helpers hand INSTANCE to MessageFormatter so that it can localize.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBException;

public class ErrorMessages implements Localizer {

	public static final String INVALID_JSON_MARKUP = "Invalid JSON markup. Expected json, but instead found [{0}].";
	public static final String INVALID_XML_MARKUP = "Invalid XML markup. Expected xml, but instead found [{0}].";
	public static final String JSON_PARSE_FAILED = "{0} Expected json, but could not parse the response.";
	public static final String XML_PARSE_FAILED = "{0} Expected xml, but could not parse the response.";

	public static ErrorMessages INSTANCE = new ErrorMessages();

	/**
	 * Starts empty in the constructor; a null or empty override leaves the key unchanged.
	 */
	private Hashtable<String, String> messageOverrides = null;

	protected ErrorMessages() {
		messageOverrides = new Hashtable<String, String>();	
	}

	@Override
	public String localize(String language, String key) {
		String localizedMessage = key;

		// language must not be null, because equals is called on it.
		if(language.equals(MessageFormatter.JAPANESE))
		{
			String overriddenMsg = messageOverrides.get(key);
			if ( !StringUtils.isNullOrEmpty( overriddenMsg ) ) {
				localizedMessage = overriddenMsg;
			}
		}

		return localizedMessage;
	}

	public static String format( String key, Object... values )
	{
		return MessageFormatter.format(INSTANCE, key, values);
	}

	public static RSBException createException(String key, String provider, Object... values )
	{
		return MessageFormatter.createException(INSTANCE, key, provider, values);
	}	
}
