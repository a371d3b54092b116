package NorriTix;

/**
 * Supplies a tick count; units and starting point are up to implementations.
 */
interface TickSource {
	/**
	 * Get ticks count
	 */
	public long getTicks();
}
