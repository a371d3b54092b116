package NorriTix;

import java.util.Vector;

class ProtectedDataRecord extends PayloadBase{


	private int paddingLength=0;
	private int sequence=0;
	private byte[] payload=null;
	private Vector entries=new Vector();
	private RecordContext context=null;


	public void setPaddingLength(int l)
	{
		paddingLength=l;
	}

	public void setSequence(int seq)
	{
		sequence=seq;
	}

	public void setPayload(byte[] data)
	{
		payload=data;
	}

	public Vector getEntries()
	{
		return entries;
	}
	public final static int FLAG_HAS_PADDING = 0x0008;

	public final static int FLAG_HAS_MAC = 0x0004;

	public boolean hasFlagMac()
		{return (getFlags() & FLAG_HAS_MAC) == FLAG_HAS_MAC;}
	
	public ProtectedDataRecord(RecordContext lcontext)
	{
		super();
		context = lcontext;
	}

	@Override
	public byte[] toBytes()
	{
		ByteStream buf = new ByteStream();
		if (paddingLength > 0)
		{
			buf.writeByte(paddingLength);
			setFlags(getFlags() | FLAG_HAS_PADDING);
		}

		buf.writeInt(sequence);
			
		buf.write(payload);

		if (paddingLength > 0)
			buf.write(new byte[paddingLength]);

		setType(5);
		super.setPayload(buf.toByteArray());
		return super.toBytes();
	}

	@Override
	public void fromBytes(byte[] buffer)
	{
		super.fromBytes(buffer);
		ByteStream buf = new ByteStream(getPayload());

		int contentLength = getContentLength();
		if ((getFlags() & FLAG_HAS_PADDING) == FLAG_HAS_PADDING)
		{
			paddingLength = buf.readByte() & 0xFF;
			contentLength = contentLength - 1 - paddingLength;
		}

		sequence = buf.readInt();
		payload = buf.readBytes(contentLength -4);
		
		entries=EntryParser.parse(payload, 0, payload.length - paddingLength, context.settings);
	}
}
