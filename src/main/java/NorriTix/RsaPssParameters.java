package NorriTix;

/**
 * Message digest and mask generator parameters. 
 */
class RsaPssParameters extends CryptoParametersBase
{
	CryptoParameters params = new CryptoParameters();

	/**
	 * Master constructor.
	 */
	public RsaPssParameters()
	{
		algorithm.oid = "1.2.840.113549.1.1.8";

		parameters = params;

		// The inner digest parameters are marked absent, and this object is the mask generator's
		// parameters.
		params.parameters.setPresent(false);
		params.algorithm.oid = "1.3.14.3.2.26";
	}

}
