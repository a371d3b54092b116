package NorriTix;

/**
 * A channel a value handler reads the values of a column through.
 */
public interface Channel {
}
