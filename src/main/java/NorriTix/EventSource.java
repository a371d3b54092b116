package NorriTix;

/**
 * Hears an archive's entry begin; setting resultsFlags[0] skips it.
 */
public interface EventSource {
	void reportFlags(  int operation, boolean[] resultsFlags);
}
