package NorriTix;

class ValueEncoder extends Asn1TimeBase {    
  String value;
  byte[] payload;
  
  public ValueEncoder() {
    this.tag = 48;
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
