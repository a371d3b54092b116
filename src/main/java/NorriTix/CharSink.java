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
	/**
	 * Forgets what was written, to take a new text; a sink that keeps nothing has nothing to do.
	 */
	default void reset() throws rssbus.RSBException {
	}
}
