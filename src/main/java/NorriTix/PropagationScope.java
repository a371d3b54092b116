package NorriTix;

/**
 * Which ways of a set are carried on: Global all of them, Local only those whose every link reads
 * a source of the set's own kind.
 */
public enum PropagationScope {
    Global,
    Local
}
