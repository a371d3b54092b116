/*
 * Drives XmlStreamProcessor to compute and check the digests of an XmlSignature's references. Both
 * public methods first let each reference write itself to the processor's output, then run
 * process. During process, onData feeds every piece of content to each reference not marked
 * isSecureValidation, and onEnd closes them. Each reference's result ends up in its transform
 * field, which verifyDigests compares with the saved value and computeDigests checks for
 * emptiness; failures throw ArchiveException with code 603.
 */
package NorriTix;

class XmlDigestCalculator extends XmlStreamProcessor {
    /**
     * Signature being processed; onData and onEnd read its references, so it must be set before
     * process runs.
     */
    private XmlSignature source;
    /**
     * Transforms saved by verifyDigests, by reference position, as the expected digests.
     */
    private NamespaceList digests = new NamespaceList();

    public XmlDigestCalculator() {
        super(null, new Object());
    }

    // Recomputes the digest of every reference and compares it with the value stored before.
    public void verifyDigests(XmlSignature signature, boolean x509Enabled, boolean dsaEnabled) {
        this.source = signature;
        this.digests.clear();
        for (int i = 0; i < this.source.references.size(); i++) {
            XmlSignatureInfo result = (XmlSignatureInfo) this.source.references.get(i);
            // Saved before clearing, so position i in digests matches reference i.
            this.digests.add(result.getTransform());
            // Cleared so that only what process computes is left to compare.
            result.setTransform("");
            result.writeSignature(getOutput(), true, x509Enabled, dsaEnabled);
        }
        // Progress is reported at 0 before processing and at 100 after it.
        fireProgress(0, 0);
        process();
        fireProgress(100, 0);
        StringBuilderWrapper expected = new StringBuilderWrapper();
        for (int i = 0; i < this.source.references.size(); i++) {
            XmlSignatureInfo result = (XmlSignatureInfo) this.source.references.get(i);
            if (!result.isSecureValidation()) {
                expected.setValue(this.digests.get(i));
                if (!expected.valueEquals(result.getTransform())) {
                    StringBuilderWrapper message = new StringBuilderWrapper();
                    // An empty recomputed value means nothing was digested for the reference, so
                    // it is reported as an element not found rather than as a mismatch.
                    if (textLength(result.getTransform()) == 0) {
                        message.setValue("Cannot find XMLElement \"{1}\" with URI \"{0}\".");
                        message.replace("{0}", result.getDigestValue());
                        message.replace("{1}", result.getUri());
                    } else {
                        message.setValue("Failed to match digest value for the reference with URI \"{0}\": Expected \"{1}\" but was \"{2}\".");
                        message.replace("{0}", result.getDigestValue());
                        message.replace("{1}", expected.getValue());
                        message.replace("{2}", result.getTransform());
                    }
                    log(formatMessage("Error matching digest {0} value:", i));
                    log(message.getValue());
                    throw new ArchiveException(603, message.getValue());
                }
            }
        }
    }

    // Computes the digest of every reference; a reference left without a digest was not found.
    public void computeDigests(XmlSignature signature, boolean x509Enabled, boolean dsaEnabled) {
        this.source = signature;
        for (int i = 0; i < this.source.references.size(); i++) {
            XmlSignatureInfo result = (XmlSignatureInfo) this.source.references.get(i);
            result.setTransform("");
            result.writeSignature(getOutput(), false, x509Enabled, dsaEnabled);
        }
        fireProgress(0, 0);
        process();
        fireProgress(100, 0);
        StringBuilderWrapper empty = new StringBuilderWrapper();
        int i = 0;
        // References marked isSecureValidation are passed over, and the first other one with an
        // empty value stops the whole run.
        while (i < this.source.references.size()) {
            XmlSignatureInfo result = (XmlSignatureInfo) this.source.references.get(i);
            if (result.isSecureValidation() || !empty.valueEquals(result.getTransform())) {
                i++;
            } else {
                StringBuilderWrapper message = new StringBuilderWrapper();
                message.setValue("Failed to calculate digest value: Cannot find XMLElement \"{1}\" with URI \"{0}\".");
                message.replace("{0}", result.getDigestValue());
                message.replace("{1}", result.getUri());
                throw new ArchiveException(603, message.getValue());
            }
        }
    }

    @Override
    protected void onData(int eventType, String content, String name, String namespace, String qualifiedName) {
        // Progress is counted in bytes of the content in UTF-8.
        updateProgress((long) ByteUtils.getBytes(content, "UTF-8").length, 0);
        for (int i = 0; i < this.source.references.size(); i++) {
            XmlSignatureInfo result = (XmlSignatureInfo) this.source.references.get(i);
            if (!result.isSecureValidation()) {
                result.addEnvelopeEntry(content, false);
            }
        }
    }

    @Override
    protected void onEnd() {
        for (int i = 0; i < this.source.references.size(); i++) {
            XmlSignatureInfo result = (XmlSignatureInfo) this.source.references.get(i);
            if (!result.isSecureValidation()) {
                // Empty content with the final flag marks the end of the stream for each
                // reference, before the base class finishes.
                result.addEnvelopeEntry("", true);
            }
        }
        super.onEnd();
    }
}
