package NorriTix;

import java.util.Vector;

/**
 * A SEQUENCE OF or SET OF elements: elements (items is the same list) are decoded each as the
 * element createItem makes (createElement and newElement are the same under the names some
 * subclasses give it; of itself any element).
 */
public class Asn1Collection extends Asn1TimeBase {
  protected Vector elements = new Vector();
  protected Vector items = elements;

  public Asn1Collection() {
    tag = 0x30;
  }

  protected Asn1Object createItem() {
    return createElement();
  }

  protected Asn1Object createElement() {
    return newElement();
  }

  protected Asn1Object newElement() {
    return new Asn1Object();
  }

  public int count() {
    return elements.size();
  }

  public Object get(int i) {
    return elements.get(i);
  }

  @Override
  protected int decodeBody(byte[] data, int pos) {
    elements.clear();
    int end = indefiniteLength ? Integer.MAX_VALUE : pos + length;
    while (pos < end && !(indefiniteLength && readByte(data, pos) == 0 && readByte(data, pos + 1) == 0)) {
      Asn1Object element = createItem();
      int next = element.parse(data, pos);
      if (!element.decoded) {
        return pos;
      }
      elements.add(element);
      pos = next;
    }
    return finishDecode(data, pos);
  }

  @Override
  protected void encodeBody(DerWriter out) {
    DerWriter body = new DerWriter();
    for (Object element : elements) {
      ((Asn1Object) element).encode(body);
    }
    body.wrap(tag);
    out.write(body.toByteArray());
  }
}
