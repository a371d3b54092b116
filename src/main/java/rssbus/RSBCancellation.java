package rssbus;

/**
 * Handed to long-running work through the context under "cancellation".
 */
public class RSBCancellation {
}
