package NorriTix;

/**
 * A file entry of a transfer's listing.
 */
class TransferRequest extends StorageEntry {
}
