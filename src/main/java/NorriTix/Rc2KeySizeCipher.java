package NorriTix;

/*
Rc2KeySizeCipher - An RC2 cipher that specifies the key size in the parameters.
 */
class Rc2KeySizeCipher extends Asn1TimeBase {

  // Children of the root definition object.
  MacParams macParams;
  Rc2Engine rc2Engine;

  public Rc2KeySizeCipher() {
    macParams = new MacParams();
    rc2Engine = new Rc2Engine();
    // DER SEQUENCE tag.
    tag = 48;
  }

  /*
  setKeySize - Sets the key size.
   */
  public void setKeySize(int wKeySize) throws ArchiveException {
    // Only 128, 64 and 40 pass; any other size throws error 223 before macParams is touched, so a
    // rejected call leaves the stored value unchanged.
    switch (wKeySize) {
    case 128:
    case 64:
    case 40:
      break;
    default:
      throw new ArchiveException(223, "Unsupported key size for RC2.");
    }

    // Store the key size.
    switch (wKeySize) {
    // Each key size is stored as one effectiveBits value. getKeySize reverses this table, so the
    // two switches must be changed together.
    case 128:
      macParams.effectiveBits = 58;
      break;
    case 64:
      macParams.effectiveBits = 120;
      break;
    case 40:
      macParams.effectiveBits = 160;
      break;
    }
  }

  /*
  getKeySize - Gets the key size.
   */
  public int getKeySize() throws ArchiveException {
    // This reverses the table in setKeySize. Any effectiveBits value other than the three written
    // there throws error 223.
    switch (macParams.effectiveBits) {
    case 58:
      return 128;
    case 120:
      return 64;
    case 160:
      return 40;
    }

    // This line is reached only if the key size from the source
    // does not conform to the supported values.
    throw new ArchiveException(223, "Unsupported key size for RC2.");
  }

  /*
  encodeParameters - Adds the components of the RC2 definition.
   */
  @Override
  public void encodeParameters(DerOutput derSequence) throws ArchiveException {
    DerOutput derOutput = new DerOutput();

    // Add each of the parameters.
    macParams.encodeParameters(derOutput);
    rc2Engine.encodeParameters(derOutput);

    // Add the sequence to the output.
    derOutput.writeTag(tag);
    derSequence.writeObject(derOutput.toByteArray());
  }

  /*
  processBlock - Processes the data using the RC2 algorithm.
   */
  @Override
  protected int processBlock(byte[] baData, int nPosition) {
    // macParams runs before rc2Engine, the same order encodeParameters writes them. Each stage
    // returns early until it reports done, and its count becomes the next stage's start position.
    int nCount = macParams.processBlock(baData, nPosition);
    if (!macParams.done) return nCount;

    nCount = rc2Engine.processBlock(baData, nCount);
    if (!rc2Engine.done) return nCount;

    return finishBlock(baData, nCount);
  }
}
