/*
 * Declares callbacks only, with no shared state: the logging calls take an integer code with a
 * message, logEntry adds a source and logDetail a detail string, while the other methods pass
 * arguments, a name, byte data and operation requests to the implementer.
 */
package NorriTix;

/**
 * Receives messages, data and operation callbacks.
 */
public interface MessageListener
{
	public void logMessage(int code, String message);
	
	public void logEntry(String source, int code, String message);

	public void logWarning(int code, String message);
	
	public void logInfo(int code, String message);
	
	public void logDetail(int code, String message, String detail);
	
	public void setArguments(String[] args);
	
	public void runOperation(String fragment, String inputPath, String algOptionsCodePath, String[] keyExtractionArgs, boolean process);
	
	public void runCipherOperation(byte[] input, String fragment, String inputFormat, String algoCodePath, String key, String keyExtractionArgs, boolean process[]);
	
	public void setName(String name);
	
	public void setData(byte[] data);
	
	public void appendData(byte[] data);	
}
