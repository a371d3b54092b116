package NorriTix;

/**
 * Told of the rows a result reads. The results of the engine keep none; a result that wraps
 * another hands it on.
 */
public interface ExecutionListener {
}
