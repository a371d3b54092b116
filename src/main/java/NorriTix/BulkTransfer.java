package NorriTix;

/**
 * A database rows are written into in bulk (the cache databases, LocalCache).
 */
public interface BulkTransfer {
    /**
     * Writes the rows into the table as the options say; the outcome, with the error that ended
     * it where the options carry on after errors.
     */
    DataTransferResult transfer(ExecutionOptions rows, TableRef table, TransferOptions options) throws Exception;
}
