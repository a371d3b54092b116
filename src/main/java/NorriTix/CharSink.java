package NorriTix;

/**
 * write and close may throw; flushChars declares no checked exception.
 */
public interface CharSink
{
	void write(final char[] cbuf) throws Exception;
	void write(final char[] cbuf, final int off, final int len) throws Exception;
	void flushChars();
	void close() throws Exception;
}
