package NorriTix;

/**
 * A file entry of a storage component's listing.
 */
public class StorageEntry {
}
