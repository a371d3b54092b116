package NorriTix;

class VersionedMessage extends PacketMessage {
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
   public byte[] encode() {
      PacketBuffer buf = new PacketBuffer();
      buf.writeInt(this.version);
      this.setType(8);
      this.setPayload(buf.toByteArray());
      return super.encode();
   }

   @Override
   public void decode(byte[] packetData) {
      super.decode(packetData);
      this.version = (new PacketBuffer(this.getPayload())).readInt();
   }
}
