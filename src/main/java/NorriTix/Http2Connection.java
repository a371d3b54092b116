package NorriTix;

import java.util.Vector;

/**
 * Holds one HTTP/2 connection with a single current stream. Every send refreshes the timeout
 * deadline, and every transport call requires that release() has not run.
 */
class Http2Connection
{
	// Property variables
	private TransportChannel transport = null;

	/// <summary>
	/// Gets local settings parameters.
	/// </summary>
	private HpackHeaderTable localSettings = new HpackHeaderTable();
	public HpackHeaderTable getLocalSettings()
	{
		return localSettings;
	}

	/// <summary>
	/// Gets remote settings parameters.
	/// </summary>
	private HpackHeaderTable remoteSettings = new HpackHeaderTable();
	public HpackHeaderTable getRemoteSettings()
	{
		return remoteSettings;
	}

	public int getConnectionWindowSize()
	{
		return transport.getConnectionWindowSize();
	}

	/// <summary>
	/// Gets or sets the maximum size of the header table in bytes.
	/// </summary>
	private int headerTableSize = 4096;
	public int getHeaderTableSize()
	{
		return headerTableSize;
	}

	/// <summary>
	/// Gets or sets a value indicating whether server push is enabled.
	/// </summary>
	private int pushEnabled = 0;
	public int getPushEnabled()
	{
		return pushEnabled;
	}

	/// <summary>
	/// Gets or sets initial connection-level window size.
	/// </summary>
	private int initialWindowSize = 2 * 1024 * 1024; //2MB
	public int getInitialWindowSize()
	{
		return initialWindowSize;
	}

	/// <summary>
	/// Gets or sets initial stream window size.
	/// </summary>
	private int initialStreamWindow = 65535;
	public int getInitialStreamWindow()
	{
		return initialStreamWindow;
	}

	/// <summary>
	/// Gets or sets the maximum frame size.
	/// </summary>
	private int maxFrameSize = 16384;
	public int getMaxFrameSize()
	{
		return maxFrameSize;
	}

	/// <summary>
	/// Gets or sets the maximum header list size.
	/// </summary>
	private int maxHeaderListSize = 32768;

	/// <summary>
	/// Gets or sets the text description of the HTTP/2.0 connection.
	/// </summary>
	private String description = "";
	public String getDescription()
	{
		return description;
	}

	/// <summary>
	/// Gets or sets for time period after which a connection is closed.
	/// </summary>
	private int timeoutSeconds = 0;
	public int getTimeoutSeconds()
	{
		return timeoutSeconds;
	}

	/// <summary>
	/// Gets or sets the maximum size of the header table in bytes.
	/// </summary>
	public void setHeaderTableSize(int value)
	{
		headerTableSize = value;
	}

	/// <summary>
	/// Gets or sets a value indicating whether server push is enabled.
	/// </summary>
	public void setPushEnabled(int value)
	{
		pushEnabled = value;
	}

	/// <summary>
	/// Gets or sets the maximum number of concurrent streams that the sender allows.
	/// </summary>
	private int maxConcurrentStreams = 100;
	public void setMaxConcurrentStreams(int value)
	{
		maxConcurrentStreams = value;
	}

	/// <summary>
	/// Gets or sets initial connection-level window size.
	/// </summary>
	public void setInitialWindowSize(int value)
	{
		initialWindowSize = value;
	}

	/// <summary>
	/// Gets or sets initial stream window size.
	/// </summary>
	public void setInitialStreamWindow(int value)
	{
		initialStreamWindow = value;
	}

	/// <summary>
	///  Gets or sets the maximum frame size.
	/// </summary>
	public void setMaxFrameSize(int value)
	{
		maxFrameSize = value;
	}

	/// <summary>
	/// Gets or sets the maximum header list size.
	/// </summary>
	public void setMaxHeaderListSize(int value)
	{
		maxHeaderListSize = value;
	}

	/// <summary>
	/// Gets or sets the text description of the HTTP/2.0 connection.
	/// </summary>
	public void setDescription(String value)
	{
		description = value;
	}

	/// <summary>
	/// Gets or sets for time period after which a connection is closed.
	/// </summary>
	public void setTimeoutSeconds(int value)
	{
		timeoutSeconds = value;
	}

	/// <summary>
	/// Gets a flag indicating whether the connection preface was sent.
	/// </summary>
	private boolean prefaceSent = false;
	public boolean isPrefaceSent()
	{
		return prefaceSent;
	}

	/// <summary>
	/// Gets or sets current stream object.
	/// </summary>
	private Http2Stream currentStream = null;

	/// <summary>
	/// Gets or sets next stream ID.
	/// </summary>
	private int nextStreamId = 1;

	public int connectionWindow = 65535;

	public int defaultWindowSize = 65535;
	
	/// <summary>
	/// Creates HTTP/2.0 connection object.
	/// </summary>
	Http2Connection(TransportChannel tc)
	{
		transport = tc;
		// resetState does not restore initialWindowSize, maxFrameSize, description or
		// timeoutSeconds, so values set before construction-time reset or between resets survive a
		// reset().
		resetState();
	}

	/// <summary>
	/// Releases object used resources.
	/// </summary>
	public void release()
	{
		// After release every method that reaches the transport throws NullPointerException,
		// including sendConnectionPreface, sendRaw and closeConnection.
		transport = null;
	}

	/// <summary>
	/// Resets HTTP/2.0 connection state.
	/// </summary>
	public void resetState()
	{
		currentStream = null;

		localSettings.reset();
		remoteSettings.reset();

		headerTableSize = 4096;
		pushEnabled = 0;
		maxConcurrentStreams = 100;
		initialStreamWindow = 65535;
		maxHeaderListSize = 32768;
		prefaceSent = false;
		nextStreamId = 1;

		// 65535 is the HTTP/2 default connection window before any WINDOW_UPDATE, matching the
		// field's initial value.
		connectionWindow = 65535;
	}

	/// <summary>
	/// Writes HTTP/2.0 connection preface and settings
	/// </summary>
	public void sendConnectionPreface()
	{
	   	//Write HTTP/2.0 HELLO
		final String H2HELLO = "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n";
		// The preface text must be the first bytes on the connection, ahead of the SETTINGS frame.
		transport.writeText(H2HELLO);
		
		SettingsFrame f = new SettingsFrame();
		f.setMaxConcurrentStreams(maxConcurrentStreams);
		f.setInitialWindowSize(initialStreamWindow);

		sendBytes(f.toBytes());
		addTrailer("Send HTTP/2 Frame type is SettingsFrame(" + f.describe() + ").", "HTTP2");
		
		//Also send WindowUpdate frame
		VersionedMessage u = new VersionedMessage();
		u.setVersion(initialWindowSize);
		sendBytes(u.toBytes());
		addTrailer("Send HTTP/2 Frame type is WindowUpdateFrame(" + u.describe() + ").", "HTTP2");
		
		// Mirrors the WINDOW_UPDATE just sent. With the defaults, 65535 + 2097152 = 2162687 bytes.
		connectionWindow += initialWindowSize;

		prefaceSent = true;
	}

	/// <summary>
	/// Creates a new stream and sends its headers.
	/// </summary>
	/// <param name="headers">Vector that contains http headers.</param>
	/// <param name="fin">Indicates whether no additional data will be sent on the stream.</param>
	public void startStream(Vector headers, boolean fin)
	{
		currentStream = new Http2Stream(this);
		currentStream.setStreamId(nextStreamId);
		currentStream.sendHeaders(headers, fin);
		// Client-initiated stream ids stay odd: 1, 3, 5 and so on. Only the newest stream is kept
		// in currentStream.
		nextStreamId += 2;
	}

	/// <summary>
	/// Sends DATA frame over an open stream.
	/// </summary>
	public void writeData(byte[] data, int offset, int count, boolean fin)
	{
		// startStream must have run first, since currentStream is null until then and after
		// resetState.
		if (currentStream.getOutput() != null)
			currentStream.writeData(data, offset, count, fin);
	}

	/// <summary>
	/// Checks current stream timeout.
	/// </summary>
	public void checkTimeout()
	{
		if (timeoutSeconds <= 0)
			return;

		// deadline is 0 until writeFrame, sendBytes or sendRaw runs, so a positive timeout already
		// counts as expired before the first send.
		if (currentStream != null && System.currentTimeMillis() > this.deadline)
			currentStream.onTimeout();
	}

	/// <summary>
	/// Requests writing of the buffered data.
	/// </summary>
	public void flushStream()
	{
		if (currentStream.getOutput() != null)
			currentStream.flush();
	}

	/// <summary>
	/// Resets HTTP/2.0 connection state.
	/// </summary>
	public void reset()
	{
		resetState();
	}

	public void closeConnection()
	{
		transport.closeConnection();
	}

	public void writeFrame(byte[] frameData, int frameType, boolean tail)
	{
		if (timeoutSeconds > 0)
			deadline = System.currentTimeMillis() + timeoutSeconds * 1000;
		if (currentStream != null && currentStream.getOutput() != null)
			currentStream.writeFrame(frameData, frameType, tail);
	}

	public void sendBytes(byte[] buffer)
	{
		if (timeoutSeconds > 0)
			deadline = System.currentTimeMillis() + timeoutSeconds * 1000;
		sendRaw(buffer, 0, buffer.length, 1);
	}
	
	private long deadline = 0;
	public void sendRaw(byte[] buffer, int offset, int size, int frameType)
	{
		if (timeoutSeconds > 0)
			deadline = System.currentTimeMillis() + timeoutSeconds * 1000;
		
		transport.sendRaw(buffer, offset, size, frameType);
	}

	public void setOption(int optionId, Object val)
	{
		transport.setOption(optionId, val);
	}

	public void addHeader(String name, String val)
	{
		transport.addHeader(name, val);
	}

	public void addTrailer(String name, String val)
	{
		transport.addTrailer(name, val);
	}
}
