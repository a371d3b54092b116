package NorriTix;

/**
 * The state of a batch statement (a bulk INSERT, UPDATE or DELETE from a temporary table) that an
 * operation runs; SharePointBatchBase makes one for each run.
 */
public class BatchState {
}
