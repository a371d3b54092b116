/*
 * Holds one XML signature reference: URI, digest value and algorithm, transform, and
 * canonicalization and signature methods. Each is kept in a StringBuilderWrapper, and a
 * SignatureWriter emits them. reset sets the URI to "/", the digest algorithm to SHA1 and
 * canonicalization to C14N, clearing the rest. writeSignature turns the comma-separated
 * canonicalization list into transforms and references on the writer. addEnvelopeEntry feeds the
 * same writer and can store its result as the transform. clone rebuilds through the five-argument
 * constructor and then copies the signature method.
 */
package NorriTix;

public class XmlSignatureInfo implements Cloneable {

	public XmlSignatureInfo() {
		reset();
	}

	public void reset() {
		uri.set("/");
		digestValue.clear();
		digestAlgorithm.set("SHA1");
		transform.clear();
		canonicalizationMethod.set("C14N");
		signatureMethod.clear();
		secureValidation = false;
	}

	public void writeSignature(DocumentOutput bo, boolean bIsGeneric, boolean bIgnoreInclusivePrefixes, boolean bDefaultNamespace) {
		
		String str = null;
		NamespaceList logicalName = new NamespaceList();
		NamespaceList logicalNames = new NamespaceList();
		

		boolean bNoTransform = true;
		boolean bSignature = false;

		writer.reset();
		writer.setOutput(bo);
		writer.setEntryCount(0L);
		writer.setDigestAlgorithm(getDigestAlgorithm());

		str = getCanonicalizationMethod();
		writer.splitInto(str, ",", logicalName);

		str = getSignatureMethod();
		writer.splitAllInto(str, ",", logicalNames);

		for (int i = 0; i < logicalName.size(); i++) {
			str = logicalName.get(i);
			bSignature = SignatureBase.textEquals("ENVELOPED", str);
			if (!bSignature) {
				// an entry other than the enveloped signature is a normal transform link
				bNoTransform = false;
				// Signature-method entries are paired with canonicalization entries by position.
				// For "ENVELOPED,C14N", the first entry adds a Signature reference when generic,
				// and the second adds a C14N transform on the URI.
				writer.addTransform(logicalName.get(i), getUri(), bIgnoreInclusivePrefixes, bDefaultNamespace, logicalNames.get(i));
			} else {
				if (bIsGeneric) {
					// add a signature tag
					writer.addReference("Signature", 1);
				}
			}
		}

		// a trailing enveloped signature entry turns the flag on for the C14N link
		if (bSignature) {
			bIgnoreInclusivePrefixes = true;
		}

		// add a plain C14N link
		writer.addTransform("C14N", "", bIgnoreInclusivePrefixes, bDefaultNamespace, "");
		// The URI reference is added only when no entry produced a transform, for example an empty
		// list or ENVELOPED alone.
		if (bNoTransform) {
			writer.addReference(getUri(), 0);
		}
	}

	public XmlSignatureInfo(String strUri, String strDigestValue, String strDigestAlgorithm, String strEnvelopeVal, String strCanonicalizationMethod)
	{
		// reset runs first so the signature method and secureValidation take their defaults before
		// the given values overwrite the other five.
		reset();
		this.uri.set(strUri);
		this.digestValue.set(strDigestValue);
		
		this.digestAlgorithm.set(strDigestAlgorithm);
		this.transform.set(strEnvelopeVal);
		this.canonicalizationMethod.set(strCanonicalizationMethod);
	}

	public void addEnvelopeEntry(String strEnvelop, boolean bPersist) {
		writer.addEnvelope(strEnvelop, bPersist);
		// The transform is replaced only when persisting and the writer holds at least one entry.
		if ((bPersist) && (writer.getEntryCount() > 0)) {
			this.setTransform(writer.getResult());
		}
	}
	
	public String getUri() {
		return uri.get();
	}

	public String getDigestValue() {
		return digestValue.get();
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm.get();
	}

	public String getTransform() {
		return transform.get();
	}

	public String getCanonicalizationMethod() {
		return canonicalizationMethod.get();
	}

	public String getSignatureMethod() {
		return signatureMethod.get();
	}

	public boolean isSecureValidation() {
		return secureValidation;
	}

	public void setUri(String argUri) {
		this.uri.set(argUri);
	}

	public void setDigestValue(String argDigestValue) {
		this.digestValue.set(argDigestValue);
	}

	public void setDigestAlgorithm(String argDigestAlgorithm) {
		this.digestAlgorithm.set(argDigestAlgorithm);
	}

	public void setTransform(String argEnvelopeValue) {
		this.transform.set(argEnvelopeValue);
	}

	public void setCanonicalizationMethod(String argCanonicalizationMethod) {
		this.canonicalizationMethod.set(argCanonicalizationMethod);
	}

	public void setSignatureMethod(String argSignatureMethod) {
		this.signatureMethod.set(argSignatureMethod);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		XmlSignatureInfo mSignatureInfo = new XmlSignatureInfo(this.getUri(), this.getDigestValue(), this.getDigestAlgorithm(), this.getTransform(),
				this.getCanonicalizationMethod());
		mSignatureInfo.setSignatureMethod(this.getSignatureMethod());
		return mSignatureInfo;
	}

	private StringBuilderWrapper uri = new StringBuilderWrapper();
	private StringBuilderWrapper digestValue = new StringBuilderWrapper();
	private StringBuilderWrapper digestAlgorithm = new StringBuilderWrapper();
	private StringBuilderWrapper transform = new StringBuilderWrapper();
	private StringBuilderWrapper canonicalizationMethod = new StringBuilderWrapper();
	private StringBuilderWrapper signatureMethod = new StringBuilderWrapper();
	/**
	 * The writer is shared by writeSignature and addEnvelopeEntry, and writeSignature resets it
	 * before writing.
	 */
	private SignatureWriter writer = new SignatureWriter();
	private boolean secureValidation;

}
