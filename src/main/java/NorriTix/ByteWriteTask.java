package NorriTix;

/**
 * A write task internal to a {@link AsyncStream}.
 * 
 * @see AsyncStream
 */
final class ByteWriteTask extends StreamTask {

	private final DataItem data;
	
	/**
	 * Creates a new write task.
	 * 
	 * @param stream The owning stream.
	 * @param data The data to write.
	 */
	public ByteWriteTask(AsyncStream stream, DataItem data) {
		super(stream);
		this.data = data;
	}

	@Override
	public void run() throws RuntimeException {
		byte[] data = ValueEncoder.encode(stream.getFormat(), this.data, stream.getOptions());
		stream.getOutput().write(data, 0, data.length);
	}

	@Override
	public long getPosition() {
		return -1;
	}
}
