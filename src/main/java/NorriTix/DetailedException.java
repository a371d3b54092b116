/*
 * Exception that records a source string and a detailed message made of the source, " -- ", then
 * the message; a null source gives an empty prefix.
 */
package NorriTix;

public class DetailedException extends Exception 
{
	
	private String source;
	private String detailedMessage;
	private static final long SERIAL_VERSION_UID = 1L;
	public DetailedException(String source, String message)
	{
		super(message);
		this.source = source;
		detailedMessage = ((source == null) ? "" : source) + " -- " + message;
	}
	public DetailedException(String source, String message, Throwable cause)
	{
	  super(message, cause);
	  this.source = source;
	  detailedMessage = ((source == null) ? "" : source) + " -- " + message;
	}
	public String getDetailedMessage() 
	{
		return detailedMessage;
	}
	
	/**
	 * Replaces only the detailed text; getMessage keeps the message given to the constructor.
	 */
	public void setDetailedMessage(String detailedMessage) 
	{
		this.detailedMessage = detailedMessage;
	}
	
	public String getSource() 
	{
		return source;
	}
	
	
}
