package NorriTix;

/**
 * Hash using the RIPEMD160 algorithm.
 */
public class RipeMd160Hash extends KeyedHash 
{
	/** 
	 * Constructor
	 */
	public RipeMd160Hash() throws OperationException
	{
		// Passes a null key on to KeyedHash.
		this(null);
	}
	/** 
	 * Constructor
	 * @param key The hash key to use with this instance.
	 */
	public RipeMd160Hash(byte key[]) throws OperationException
	{
		super("RIPEMD160", key);
	}
}
