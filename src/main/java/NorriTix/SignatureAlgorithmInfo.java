/*
 * Sets a fixed algorithm identifier whose parameters are a DigestAlgorithmParams with its own
 * fixed identifier and its parameters marked absent.
 */
package NorriTix;

class SignatureAlgorithmInfo extends PssSignatureParser
{
	DigestAlgorithmParams signatureParams = new DigestAlgorithmParams();
	public SignatureAlgorithmInfo()
	{
		super.algorithm.oid = "1.2.840.113549.1.1.8";
		super.parameters = signatureParams;
		signatureParams.parameters.setPresent(false);
		signatureParams.algorithm.oid = "1.3.14.3.2.26";
	}
}
