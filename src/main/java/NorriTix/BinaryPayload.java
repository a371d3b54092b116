/*
 * Holds a binary payload for subclasses: content starts as an empty array, and setContent replaces
 * it with a clone of the caller's array.
 */
package NorriTix;

abstract class BinaryPayload extends PayloadBase {

  public BinaryPayload()
  {
    this.content = new byte[0];
  }

  public void setContent(byte[] content)
    throws OperationException
  {
    this.content = (byte[])content.clone();
  }

  protected byte[] content;
}
