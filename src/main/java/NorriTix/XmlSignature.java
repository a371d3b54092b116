/*
 * Holds the parts of an XML signature in mutable string buffers and moves between them and
 * signature markup in both directions. verify loads the markup stored in signedInfo, reads the id,
 * algorithms, value and references into the fields, normalizes the names, logs them and passes
 * everything to the validator. buildSignature goes the other way and writes a complete
 * ds:Signature element back into signedInfo. References are stored as XmlSignatureInfo objects
 * whose setters are reused for other data: the digest value field carries the reference URI, the
 * transform field carries the digest, and the canonicalization and signature method fields carry
 * comma-separated transform names and prefix lists.
 */
package NorriTix;

import java.util.Vector;

class XmlSignature extends SignatureBase
{
  /**
   * Scratch buffer shared by nodeNameAt and buildPath; each call overwrites what the previous one
   * left.
   */
  private StringBuilderWrapper pathBuffer = new StringBuilderWrapper();

	/// <summary>
	/// Signature 'id' attribute.
	/// </summary>
	public StringBuilderWrapper signatureId = new StringBuilderWrapper();

	/// <summary>
	/// CanonicalizationMethod element.
	/// </summary>
	public StringBuilderWrapper canonicalizationMethod = new StringBuilderWrapper();

	/// <summary>
	/// SignatureMethod element.
	/// </summary>
	public StringBuilderWrapper signatureMethod = new StringBuilderWrapper();

	/// <summary>
	/// Signature Value element.
	/// </summary>
	public StringBuilderWrapper signatureValue = new StringBuilderWrapper();

	/**
	 * Holds the whole Signature XML, not just SignedInfo: verify parses it and buildSignature
	 * overwrites it.
	 */
	public StringBuilderWrapper signedInfo = new StringBuilderWrapper();

	/**
	 * Filled by verify from the PrefixList of the InclusiveNamespaces element under
	 * CanonicalizationMethod.
	 */
	public StringBuilderWrapper inclusiveNamespaces = new StringBuilderWrapper();

	/// <summary>
	/// References to fragments included into signature.
	/// </summary>
	public Vector references = new Vector();

	/// <summary>
	/// Validator for the signature references.
	/// </summary>
	public ReferenceValidator validator = new ReferenceValidator();

	/// <summary>
	/// XmlSignature class constructor.
	/// </summary>
	public XmlSignature()
	{
		// Starts from the same default algorithm names that reset restores.
		reset();
	}

	/// <summary>
	/// Resets the signature fields.
	/// </summary>
	@Override
	public void reset()
	{
		reset(false);
	}

	/**
	 * Passing true keeps the validator's state while every other field returns to its default.
	 */
	public void reset(boolean saveValidator)
	{
		signatureId.clear();
		// The algorithm names are reset to defaults instead of cleared, so a build with no
		// explicit choices still writes C14N and RSA-SHA1 URIs.
		canonicalizationMethod.set("C14N");
		signatureMethod.set("RSA-SHA1");
		signatureValue.clear();
		signedInfo.clear();

		references.clear();
		inclusiveNamespaces.clear();

		if (!saveValidator)
			validator.reset();
	}

	/// <summary>
	/// Verifies signature using provided receive message and key
	/// </summary>
	public void verify(BaseListener document, VerificationListener vl)
	{
		// Prefixes are ignored before loading, and the unprefixed paths below are then used to
		// read the parsed markup.
		XPathContext xc = new XPathContext(null, new Object());
		log("Parsing signature element:");
		log(signedInfo.getValue());
		xc.setIgnorePrefixes(true);
		xc.load(signedInfo.getValue());
		readAttribute(xc,"/Signature", "id", signatureId);
		readAttribute(xc,"/Signature/SignedInfo/CanonicalizationMethod", "Algorithm", canonicalizationMethod);
		readAttribute(xc,"/Signature/SignedInfo/CanonicalizationMethod/InclusiveNamespaces", "PrefixList", inclusiveNamespaces);
		readAttribute(xc,"/Signature/SignedInfo/SignatureMethod", "Algorithm", signatureMethod);
		readText(xc,"/Signature/SignatureValue", signatureValue);
		parseReferences(xc);
		// The raw values are read first and then normalized in place, with each buffer passed as
		// both source and target. The last validate argument is true unless the signature method
		// equals HMAC-SHA1.
		parseCanonicalizationMethod(canonicalizationMethod.getValue(), canonicalizationMethod);
		parseSignatureMethod(signatureMethod.getValue(), signatureMethod);
		log("Finished parsing signature element:");
		log(concat("SignatureId            =", signatureId.getValue()));
		log(concat("CanonicalizationMethod =", canonicalizationMethod.getValue()));
		log(concat("SignatureMethod        =", signatureMethod.getValue()));
		log(concat("SignatureValue         =", signatureValue.getValue()));
		logReferences();

		//Validate signature
		validator.validate(document, xc, this.signedInfo.getValue(), "/Signature", vl, !textEquals(signatureMethod.getValue(), "HMAC-SHA1"));
	}

	/// <summary>
	/// Builds the signature XML into signedInfo.
	/// </summary>
	public void buildSignature()
	{
		StringBuilderWrapper result = new StringBuilderWrapper();
		StringBuilderWrapper signatureIdAttribute = new StringBuilderWrapper();
		StringBuilderWrapper canonicalizationMethodU = new StringBuilderWrapper();
		StringBuilderWrapper signatureMethodU = new StringBuilderWrapper();
		StringBuilderWrapper keyInfo = new StringBuilderWrapper();
		//Build signatureID Attribute
		if (signatureId.length() > 0)
			signatureIdAttribute.set(format("Id=\"{0}\"", signatureId.getValue()));
		//Build CanonicalizationMethod
		canonicalizationMethodUri(canonicalizationMethod.getValue(), canonicalizationMethodU);
		signatureMethodUri(signatureMethod.getValue(), signatureMethodU);

		// Key info is written before the markup, with a flag that says whether a signature value
		// is already present.
		this.validator.writeKeyInfo(keyInfo, signatureValue.length() > 0);

		result.append(formatArgs("<ds:Signature {0}xmlns:ds=\"{1}\">", signatureIdAttribute.getValue(), "http://www.w3.org/2000/09/xmldsig#"));
		result.append("<ds:SignedInfo>");
		result.append(format("<ds:CanonicalizationMethod Algorithm=\"{0}\"></ds:CanonicalizationMethod>", canonicalizationMethodU.getValue()));
		result.append(format("<ds:SignatureMethod Algorithm=\"{0}\"></ds:SignatureMethod>", signatureMethodU.getValue()));

		for (int i = 0; i < references.size(); i++)
		{
			XmlSignatureInfo si = (XmlSignatureInfo) references.get(i);
			NamespaceList transformAlgs = new NamespaceList();
			NamespaceList transformPallL = new NamespaceList();
			StringBuilderWrapper digestMethodU = new StringBuilderWrapper();
			// The two comma-separated strings stored by parseReferences are split into lists that
			// are kept aligned by index.
			splitTransforms(si.getCanonicalizationMethod(), ",", transformAlgs);
			splitPrefixLists(si.getSignatureMethod(), ",", transformPallL);

			// Transform names are replaced by their URIs in place, so the loop further down
			// compares and writes URIs.
			for (int j = 0; j < transformAlgs.size(); j++)
			{
				StringBuilderWrapper transformAlg = new StringBuilderWrapper();
				transformUri(transformAlgs.get(j), transformAlg);
                transformAlgs.set(j, transformAlg.getValue());
			}
			digestMethodUri(si.getDigestAlgorithm(), digestMethodU);

			//append reference header
			if (length(si.getDigestValue()) > 0)
				if (si.isSecureValidation())
					result.append(format("<ds:Reference URI=\"{0}\">", si.getDigestValue()));
				else
					result.append(format("<ds:Reference URI=\"#{0}\">", si.getDigestValue()));
			else
				result.append("<ds:Reference URI=\"\">");
			result.append("<ds:Transforms>");
			//write default transform
			result.append(format("<ds:Transform Algorithm=\"{0}\"></ds:Transform>", "http://www.w3.org/2000/09/xmldsig#enveloped-signature"));
			for (int j = 0; j < transformAlgs.size(); j++)
			{
				if (textEquals(transformAlgs.get(j), "http://www.w3.org/2000/09/xmldsig#enveloped-signature"))
					continue;
				result.append(format("<ds:Transform Algorithm=\"{0}\">", transformAlgs.get(j)));
				// Prefix lists are paired with transforms only when both lists have the same
				// count, and a list that is blank after trimming adds no element.
				if (transformAlgs.size() == transformPallL.size())
				{
					StringBuilderWrapper tTrim = new StringBuilderWrapper();
					tTrim.set(transformPallL.get(j));
					tTrim.trim();
					if (tTrim.length() > 0)
						result.append(format("<ec:InclusiveNamespaces xmlns:ec=\"http://www.w3.org/2001/10/xml-exc-c14n#\" PrefixList=\"{0}\"/>", transformPallL.get(j)));
				}
				result.append("</ds:Transform>");
			}
			result.append("</ds:Transforms>");
			result.append(format("<ds:DigestMethod Algorithm=\"{0}\"></ds:DigestMethod>", digestMethodU.getValue()));
			// getTransform holds the digest value read from DigestValue during parsing.
			result.append(format("<ds:DigestValue>{0}</ds:DigestValue>", si.getTransform()));
			result.append("</ds:Reference>");
		}
		result.append("</ds:SignedInfo>");
		result.append(format("<ds:SignatureValue>{0}</ds:SignatureValue>", signatureValue.getValue()));
		result.append(keyInfo.getValue());
		result.append("</ds:Signature>");
		// The result replaces signedInfo, the same buffer that verify reads.
		signedInfo.set(result.getValue());
	}

	/// <summary>
	/// Prints references list and their messages for debug purpose.
	/// </summary>
	public void logReferences()
	{
		// The labels follow the field reuse, so URI shows getDigestValue and DigestValue shows
		// getTransform.
		log(formatNumber("{0} references in the signature:", references.size()));
		for (int i = 0; i < references.size(); i++)
		{
			XmlSignatureInfo xsi = (XmlSignatureInfo) references.get(i);
			log(formatNumber("Reference {0}:", i));
			log(concat("XMLElement      =", xsi.getUri()));
			log(concat("URI             =", xsi.getDigestValue()));
			log(concat("DigestAlgorithm =", xsi.getDigestAlgorithm()));
			log(concat("DigestValue     =", xsi.getTransform()));
			log(concat("Transforms      =", xsi.getCanonicalizationMethod()));
		}
	}

	/// <summary>
	/// Reads signature references list.
	/// </summary>
	private void parseReferences(XPathContext xc)
	{
		// Walks every child of SignedInfo by position and builds one XmlSignatureInfo for each
		// child named Reference, skipping any other child.
		String referencesXPath = "/Signature/SignedInfo";
		if (xc.exists(referencesXPath))
		{
			xc.moveTo(referencesXPath);
			int cnt = xc.childCount();
			for (int i = 0; i < cnt; i++)
			{
				// Check that node is Reference
				xc.moveTo(referencesXPath);
				// The context is moved back to SignedInfo on each pass because the reads below
				// move it, and nodeNameAt indexes the current node's children.
				String xName = nodeNameAt(xc, i);
				if (textEquals(xName, "Reference"))
				{
					XmlSignatureInfo ri = new XmlSignatureInfo();
					StringBuilderWrapper basePath = new StringBuilderWrapper();
					StringBuilderWrapper URI = new StringBuilderWrapper();
					StringBuilderWrapper digestMethod = new StringBuilderWrapper();
					StringBuilderWrapper digestValue = new StringBuilderWrapper();

					StringBuilderWrapper transforms = new StringBuilderWrapper();
					StringBuilderWrapper inclusiveNs = new StringBuilderWrapper();

					StringBuilderWrapper transform = new StringBuilderWrapper();
					StringBuilderWrapper prefixList = new StringBuilderWrapper();

					// The path uses the child's 1-based position, so i = 2 gives
					// /Signature/SignedInfo/[3].
					basePath.set(buildPath(referencesXPath, "/", i));
					readAttribute(xc, basePath.getValue(), "URI", URI);

					readAttribute(xc, concat(basePath.getValue(), "/DigestMethod"), "Algorithm", digestMethod);
					readText(xc, concat(basePath.getValue(), "/DigestValue"), digestValue);
					parseDigestMethod(digestMethod.getValue(), digestMethod);

					//Parse TRANSFORMS
					String transformsPath = concat(basePath.getValue(), "/Transforms");
					if (xc.exists(transformsPath)) //TRANSFORM (C14N, etc)
					{
						xc.moveTo(transformsPath);
						int cntTrans = xc.childCount();
						// Transform algorithms and their PrefixLists are joined with commas in
						// step, so both strings hold one entry for each transform, and an entry is
						// empty when no PrefixList is read.
						for (int j = 0; j < cntTrans; j++)
						{
							xc.moveTo(concat(basePath.getValue(), "/Transforms"));
							xName = nodeNameAt(xc, j);
							if (textEquals(xName, "Transform"))
							{
								StringBuilderWrapper trP = new StringBuilderWrapper();
								trP.set(buildPath(basePath.getValue(), "/Transforms/", j));
								xc.moveTo(trP.getValue());
								readAttribute(xc, trP.getValue(), "Algorithm", transform);
								parseTransform(transform.getValue(), transform);
								if (j > 0)
								{
									transforms.append(",");
									inclusiveNs.append(",");
								}
								transforms.append(transform.getValue());
								trP.append("/InclusiveNamespaces");
								// The buffer is cleared before each read so the value appended
								// belongs to the current transform.
								prefixList.clear();
								readAttribute(xc, trP.getValue(), "PrefixList", prefixList);
								inclusiveNs.append(prefixList.getValue());
							}
						}
					}
					// The values are stored under the reused fields that buildSignature and
					// logReferences read back.
					ri.setDigestValue(URI.getValue());
					// the element the reference names: "" the whole document, "#id" the element of that ID
					ri.setUri(URI.length() > 0 ? URI.getValue() : "/");
					ri.setDigestAlgorithm(digestMethod.getValue());
					ri.setTransform(digestValue.getValue());
					ri.setCanonicalizationMethod(transforms.getValue());
					ri.setSignatureMethod(inclusiveNs.getValue());

					references.add(ri);
				}
			}
		}
	}

	// Returns the name of the i-th child node without its namespace prefix.
	private String nodeNameAt(XPathContext xc, int i)
	{
		// Text up to and including the first colon is dropped, so ds:Reference becomes Reference
		// and an unprefixed name is unchanged.
		XmlNode t = xc.getChildren().get(i);
		pathBuffer.set(t.getName());
		int firstColIdx = pathBuffer.indexOf(":");
		if (firstColIdx >= 0)
		{
			pathBuffer.removeLeading(firstColIdx + 1);
		}
		return pathBuffer.getValue();
	}

	/**
	 * Appends the separator and a 1-based index, so base X, separator /Transforms/ and i = 0 give
	 * X/Transforms/[1].
	 */
	private String buildPath(String base, String xPath, int i)
	{
		pathBuffer.set(base);
		pathBuffer.append(xPath);
		pathBuffer.append("[");
		pathBuffer.append(i + 1);
		pathBuffer.append("]");
		return pathBuffer.getValue();
	}
}
