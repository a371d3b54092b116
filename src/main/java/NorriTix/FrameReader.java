/*
 * Reassembles wire frames from bytes given to write. The channel's sink appends into a shared
 * buffer, and readFrame cuts one complete frame off the front of that buffer, keeping any extra
 * bytes for later calls.
 */
package NorriTix;

import java.io.ByteArrayOutputStream;

final class FrameReader {
	private final FrameChannel channel;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private long protocolVersion = 0L;

	public FrameReader(FrameChannel channel) {
		this.channel = channel;
		channel.setSink(new BufferSink(buffer));
	}

	public void setProtocolVersion(long version) {
		protocolVersion = version;
	}

	public void write(byte[] packet, int offset, int length) {
		channel.write(packet, offset, length);
	}

	public WireFrame readFrame() throws Exception {
		// Below 4 buffered bytes no parse is attempted.
		if (buffer.size() < 4)
			return null;
		byte[] all = buffer.toByteArray();
		WireFrame frame = WireFrame.parse(all, protocolVersion);
		int offset = frame.frameLength;
		int remaining = all.length - offset;
		// A negative remainder means the frame is not fully buffered yet, so the buffer is left
		// untouched until more bytes arrive.
		if (remaining < 0)
			return null;
		byte[] slice = new byte[offset];
		System.arraycopy(all, 0, slice, 0, offset);
		WireFrame result = new WireFrame(frame.header, slice);
		// For example, 10 buffered bytes with frameLength 6 return a 6-byte frame and leave 4
		// bytes buffered.
		buffer.reset();
		buffer.write(all, offset, remaining);
		return result;
	}

	class BufferSink implements ByteSink {
		private ByteArrayOutputStream buffer;

		public BufferSink(ByteArrayOutputStream buffer) {
			this.buffer = buffer;
		}

		@Override
		public void write(byte[] packet, int offset, int length) {
			this.buffer.write(packet, offset, length);
		}
	}
}
