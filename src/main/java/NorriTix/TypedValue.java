package NorriTix;

/**
 * Associates a key with a value.
 */
class TypedValue {
 	/**
 	 * The key associated with this value.
 	 */
 	public ValueKey key;
 	
 	
 	/**
 	 * The associated value.
 	 */
 	public LocatedPda value;
}
