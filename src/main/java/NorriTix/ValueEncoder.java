package NorriTix;

class ValueEncoder extends Asn1TimeBase {    
  String value;
  byte[] payload;
  
  public ValueEncoder() {
    this.tag = 48;
  }

  /**
   * The item as this structure's DER, the format its value and the item's data its payload; with
   * options other than 0, the DER in the TextEncoder code options names (ByteUtils.encode).
   */
  static byte[] encode(String format, DataItem item, int options) {
    ValueEncoder encoder = new ValueEncoder();
    encoder.value = format;
    encoder.payload = item.getData();
    DerOutput der = new DerOutput();
    encoder.encode(der);
    return options == 0 ? der.toByteArray() : ByteUtils.encode(options, der.toByteArray());
  }
  
  @Override
  public void encode(DerOutput derContent) throws ArchiveException {
    // Builds SEQUENCE { SEQUENCE { value }, payload } in a separate buffer, then copies the bytes
    // raw into the output.
    DerOutput dertmp = new DerOutput();
    dertmp.startSequence();
    dertmp.startSequence();
    dertmp.writeString(this.value);
    dertmp.endSequence();
    dertmp.writeBytes(this.payload, 3);           
    dertmp.endSequence();
    
    derContent.writeRaw(dertmp.toByteArray());
  }
}
