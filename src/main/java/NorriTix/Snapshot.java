package NorriTix;

/**
 * The state a session's statement reads at (SessionContext); the fragment calls no member of it.
 */
public interface Snapshot {
}
