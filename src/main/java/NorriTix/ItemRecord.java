package NorriTix;

/**
 * A record an ItemCallback is handed.
 */
public interface ItemRecord {
}
