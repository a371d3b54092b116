package NorriTix;

/**
 * The outcome of a BulkTransfer: the latest time of the rows written (null when unknown), how
 * many were written or removed, and the error that stopped it, or null.
 */
public class DataTransferResult {
    public Object lastRecordMaxTime;
    public int affectedRows;
    public Exception error;
}
