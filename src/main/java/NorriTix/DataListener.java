/*
 * Parse-event callbacks: attributes, elements and values arrive as an int type plus a string, and
 * binary data and chunks arrive as bytes.
 */
package NorriTix;

public abstract interface DataListener
  extends ParseListener
{
  public abstract void onAttribute(int type, String value);

  public abstract void onElement(int type, String value);

  public abstract void onValue(int type, String value);

  public abstract void onBinary(byte[] data);

  public abstract void onChunk(byte[] data);
}
