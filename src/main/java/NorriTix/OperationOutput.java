package NorriTix;

/**
 * Marks a class that hands an operation's output on (a writer of what the operation reads).
 */
interface OperationOutput {
}
