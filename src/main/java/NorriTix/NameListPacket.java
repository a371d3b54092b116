package NorriTix;

import java.util.Vector;

class NameListPacket extends PacketBase
{
    public static final int EXTENDED_FLAG = 4;
    private byte[] payload;
    private Vector entries;
    private PacketContext session;
    
    public void setPayload(final byte[] payload) {
        this.payload = payload;
    }
    
    public byte[] getPayload() {
        return this.payload;
    }
    
    public Vector getEntries() {
        return this.entries;
    }
    
    /**
     * Tests bit 0x4, the same bit as EXTENDED_FLAG.
     */
    public boolean hasExtendedFlag() {
        return (this.getFlags() & 0x4) == 0x4;
    }
    
    public NameListPacket(final PacketContext session) {
        this.payload = null;
        this.entries = new Vector();
        this.session = null;
        this.session = session;
    }
    
    @Override
    public byte[] serialize() {
        final ByteCodec codec = new ByteCodec();
        codec.writeBytes(this.payload);
        // The type is fixed to 9 on every serialize, whatever was set before.
        this.setType(9);
        this.setBody(codec.toByteArray());
        return super.serialize();
    }
    
    @Override
    public void parse(final byte[] data) {
        super.parse(data);
        this.payload = new ByteCodec(this.getBody()).readBytes();
        // Decoding uses the count from the parsed header and the context's settings, so parse
        // requires a non-null context.
        this.entries = EntryListDecoder.decode(this.payload, 0, this.getCount(), this.session.settings);
    }
}
