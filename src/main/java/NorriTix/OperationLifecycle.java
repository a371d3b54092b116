package NorriTix;

/**
 * Marks a class that an operation runs once from start to end (execute).
 */
interface OperationLifecycle {
}
