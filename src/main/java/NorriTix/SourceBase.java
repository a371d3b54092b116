package NorriTix;

/**
 * A source the script runtime reads from; ContextSource is the one a context gives.
 */
public interface SourceBase {
}
