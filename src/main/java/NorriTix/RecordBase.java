package NorriTix;

/**
 * A record a reader hands out; records are copied with clone.
 */
public abstract class RecordBase implements Cloneable {
}
