package NorriTix;

/**
 * Marks an operation that gives its info block (info).
 */
interface OperationInfo {
}
