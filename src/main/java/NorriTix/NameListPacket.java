/*
 * Wraps a byte payload in a DerStream-encoded body for a packet of type 9 and decodes it back,
 * parsing the received bytes into a list of entries. toBytes writes the payload as one byte string
 * and leaves framing to PayloadBase; fromBytes reverses this and fills entries using the session's
 * settings.
 */
package NorriTix;

import java.util.Vector;

class NameListPacket extends PayloadBase
{
    public static final int EXTENDED_FLAG = 4;
    private byte[] payload;
    private Vector entries;
    private RecordContext session;
    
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
     * Tests the same bit as EXTENDED_FLAG in the flags held by the base class.
     */
    public boolean hasExtendedFlag() {
        return (this.getFlags() & 0x4) == 0x4;
    }
    
    public NameListPacket(final RecordContext session) {
        this.payload = null;
        this.entries = new Vector();
        this.session = null;
        this.session = session;
    }
    
    @Override
    public byte[] toBytes() {
        final DerStream codec = new DerStream();
        codec.writeBytes(this.payload);
        // The type is set on every serialization, before the base class frames the body.
        this.setType(9);
        super.setPayload(codec.toByteArray());
        return super.toBytes();
    }
    
    @Override
    public void fromBytes(final byte[] data) {
        super.fromBytes(data);
        this.payload = new DerStream(super.getPayload()).readBytes();
        // The whole header block is decoded against the context's settings, so fromBytes
        // requires a non-null context.
        this.entries = EntryParser.parse(this.payload, 0, this.payload.length, this.session.settings);
    }
}
