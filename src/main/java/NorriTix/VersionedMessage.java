/*
 * Message whose payload is one int version written by DerStream, with message type 8 stored
 * through PayloadBase.
 */
package NorriTix;

class VersionedMessage extends PayloadBase {
   private int version;

   public VersionedMessage() {
      this.version = 0;
   }

   public void setVersion(int version) {
      this.version = version;
   }

   public int getVersion() {
      return this.version;
   }

   @Override
   public byte[] toBytes() {
      DerStream buf = new DerStream();
      buf.writeInt(this.version);
      // The type and payload are set on every call before the base class serializes them.
      this.setType(8);
      this.setPayload(buf.toByteArray());
      return super.toBytes();
   }

   @Override
   public void fromBytes(byte[] packetData) {
      super.fromBytes(packetData);
      // The base class parses the packet first, so the payload is in place before the version is
      // read back from it.
      this.version = (new DerStream(this.getPayload())).readInt();
   }
}
