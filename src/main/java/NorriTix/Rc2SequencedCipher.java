package NorriTix;

/*
Rc2SequencedCipher - An RC2 cipher that specifies previous parameters in the sequence.
 */
class Rc2SequencedCipher extends Asn1TimeBase {

  // The children of this sequence.
  Rc2Engine rc2Engine;
  MacParams macParams;

  public Rc2SequencedCipher() {
    rc2Engine = new Rc2Engine();
    macParams = new MacParams();
    // DER SEQUENCE tag.
    tag = 48;
  }

  /*
  encodeParameters(derSequence) - Encodes the parameters for the sequence.
   */
  @Override
  public void encodeParameters(DerOutput derSequence) throws ArchiveException {
    // rc2Engine is encoded before macParams, the reverse of Rc2KeySizeCipher; processBlock must
    // keep this same order.
    DerOutput derOutput = new DerOutput();

    // Add each of the parameters.
    rc2Engine.encodeParameters(derOutput);
    macParams.encodeParameters(derOutput);

    // Add the sequence to the output.
    derOutput.writeTag(tag);
    derSequence.writeObject(derOutput.toByteArray());
  }

  /*
  processBlock - Processes the data using the RC2 algorithm.
   */
  @Override
  protected int processBlock(byte[] baData, int nPosition) {
    // Each stage returns early until it reports done, and its count becomes the next stage's start
    // position before finishBlock.
    int nCount = rc2Engine.processBlock(baData, nPosition);
    if (!rc2Engine.done) return nCount;

    nCount = macParams.processBlock(baData, nCount);
    if (!macParams.done) return nCount;

    return finishBlock(baData, nCount);
  }
}
