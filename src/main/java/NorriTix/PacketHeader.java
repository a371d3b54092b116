/*
 * Mutable header record that readFrom fills from a ByteStream in a fixed order. The order is:
 * length, count, a string table, count strings, an optional count when version is not 1, flags,
 * mode, offset, a blob table, and a checksum if bytes remain. Fields are public and start at zero
 * with empty tables.
 */
package NorriTix;

class PacketHeader {
	public int length;

	public int count;

	public int optionalCount;

	public int flags;

	public int mode;

	public int checksum;

	public int offset;
	
	public StringBuilderWrapper stringTable;

	public NamespaceList valueList;

	public BlobTable blobTable;

	public PacketHeader() {
		this.stringTable = new StringBuilderWrapper();
		this.valueList = new NamespaceList();
		this.blobTable = new BlobTable();

		this.length = 0;
		this.count = 0;
		this.optionalCount = 0;
		this.flags = 0;
		this.mode = 0;
		this.checksum = 0;
		this.offset = 0;
	}

	public void readFrom(int version, ByteStream reader) {
		length = reader.readInt();
		// headerStart is taken after the length field, so length - (position - headerStart) is
		// what remains of the header; 4 or more means a checksum follows. For example, length 40
		// with 36 bytes read leaves 4, so the checksum is read.
		int headerStart = reader.position();
		count = reader.readShort();
		// Each string is a short length prefix followed by that many bytes decoded as UTF-8.
		stringTable.setValue(ByteUtils.newString(reader.readBytes(reader.readShort()), "UTF-8"));

        for (int i = 0; i < count; i++) {
            valueList.add(ByteUtils.newString(reader.readBytes(reader.readShort()), "UTF-8"));
        }
       if (version != 1) {
           optionalCount = reader.readInt();
       }
       flags = reader.readInt();
       mode = reader.readByte();
       offset = reader.readShort();

       short temp = reader.readShort();
       blobTable.load(reader.readBytes(temp), temp);
       if (length - reader.position() + headerStart >= 4)
       {
           checksum = reader.readInt();
       }
	}
}
