/*
 * Sends one HTTP request through an HttpSession and streams the response body, decoded to text,
 * into a CharSink. The executor listens to its own session: onHeader switches the decoder to the
 * charset named in Content-Type, onTransfer buffers and decodes each body chunk, and
 * onDecodedChars forwards the text. After execution, send reports either the execution exception
 * or one recorded while decoding. The report goes to the header listener when one is set, and
 * otherwise is thrown. Before reuse, reset clears the error, buffer and sink and registers the
 * listener again.
 */
package NorriTix;

import rssbus.RSBException;

public class HttpRequestExecutor implements ResultListener, ColumnSource {
	protected HttpSession connection;
	protected ConnectionItem connectionInfo;
	protected CharSink listener;
	protected ResponseHandler headerListener;
	protected Exception error = null;
	protected ByteAccumulator responseBuffer = new ByteAccumulator();
	/**
	 * A chunk is appended only while the buffer holds fewer than this many bytes, so the buffer
	 * can overshoot: chunks of 1000 and 500 bytes keep all 1500, and any later chunk is dropped.
	 */
	private int maxBufferSize = 1024;
	private TextDecoder decoder;

	public HttpRequestExecutor(ConnectionItem connectionInfo, CharSink listener) throws RSBException {
		this.connectionInfo = connectionInfo;

		connection = new HttpSession(connectionInfo);
		connection.addListener(this);

		decoder = new TextDecoder(connectionInfo.getCharset(), this);

		this.listener = listener;
	}

	public void get() throws RSBException {
		send("GET");
	}

	public void post() throws RSBException {
		send("POST");
	}

	public void put() throws RSBException {
		send("PUT");
	}

	public void delete() throws RSBException {
		send("DELETE");
	}

	public void patch() throws RSBException {
		send("PATCH");
	}

	public void send(String method) throws RSBException {
		try {
			connection.execute(method);
		} catch (Exception ex) {
			// On an execution failure the session is still reset in finally, and any decoding
			// error stays unreported.
			reportError(ex);
			return;
		} finally {
			connection.reset();
		}

		// this.error may have been set while decoding the response
		reportError(this.error);
	}

	public void reset() throws RSBException {
		error = null;

		responseBuffer.reset();

		listener.reset();

		connection.reset();

		connection.addListener(this);
	}

	private void reportError(Exception ex) throws RSBException {
		RSBException rex = null;

		if (ex != null) {
			if (ex instanceof RSBException) {
				rex = (RSBException) ex;
			} else {
				rex = ErrorUtils.createHttpError("ExecuteRequest", StringUtils.describe(ex));
			}
		}

		// With a header listener nothing is thrown: the status, the buffered bytes and the
		// exception (null on success) all go to onComplete.
		if (headerListener != null) {
			headerListener.onComplete(connection.getStatus(), responseBuffer.toByteArray(), rex); 
		} else {
			if (rex != null) {
				throw rex;
			}
		}
	}

	public static RSBException buildError(byte[] response, final String className, final ConnectionItem connectionInfo)
			throws RSBException {
		// Parses the body in strict mode. The result is the parsed exception, else one built from
		// the code and message read, else null when the message is empty.
		ErrorParser eh = new ErrorParser(className, connectionInfo);

		eh.setStrict(true);

		RSBException error = eh.parse(response);

		if (error != null) {
			return error;
		} else if (!StringUtils.isEmpty(eh.getMessage())) {
			return ErrorUtils.createHttpError(eh.getCode(), eh.getMessage());
		}

		return null;
	}

	public byte[] getResponseBytes() {
		return responseBuffer.toByteArray();
	}

	public HttpSession getConnection() {
		return connection;
	}

	public ConnectionItem getConnectionInfo() {
		return connectionInfo;
	}

	public void writeBody(String data) throws RSBException {
		connection.setBody(data);
	}

	public void setListener(CharSink listener) {
		this.listener = listener;
	}

	public void setHeaderListener(ResponseHandler traner) {
		this.headerListener = traner;
	}

	@Override
	public void onConnected(int responseCode, String responseMessage) {
		// Do Nothing
	}

	@Override
	public void onConnectionStatus(String headerName, int index, String headerValue) {
		// Do Nothing
	}

	@Override
	public void onDisconnected(int headerCode, String headerName) {
		// Do Nothing
	}

	@Override
	public void onEndTransfer(int headerCode) {
		// Do Nothing
	}

	@Override
	public void onError(int headerCode, String headerValue) {
		// Do Nothing
	}

	@Override
	public void onHeader(String headerName, String headerValue) {
		if (StringUtils.equalsIgnoreCase(headerName, "Content-Type")) {
			if (headerListener != null) {
				headerListener.onContentType(headerValue);
			}

			if (headerValue.toLowerCase().contains("charset")) {
				// Skips the eight characters of "charset=" and stops at the next ';': "text/html;
				// charset=utf-8; x" gives "utf-8".
				String encoding = headerValue.substring(headerValue
						.toLowerCase().indexOf("charset") + 8);
				if (encoding.contains(";")) {
					encoding = encoding.substring(0, encoding.indexOf(";"));
				}
				try {
					decoder = new TextDecoder(encoding, this);
				} catch (Exception ex) {
					// swallow
				}
			}
		}
	}

	@Override
	public void onLog(int headerCode, String headerName, String headerValue) {
		// Do Nothing
	}

	@Override
	public void onRedirect(String headerName, boolean[] headerValue) {
		// Do Nothing
	}

	@Override
	public void onSetCookie(String path, String period, String pathTwo, String valueTwo, String originalPath, boolean headerList) {
		// Do Nothing
	}

	@Override
	public void onStatus(String headerName, int headerCode, String sorPath) {
		// Do Nothing
	}

	@Override
	public void onTransfer(int messageType, long messageFlags, int start, byte[] content) {
		if (messageType == 1) {
			try {
				if (responseBuffer.size() < maxBufferSize) {
					responseBuffer.append(content);
				}

				// After the first failure, later chunks are still buffered but no longer decoded;
				// the error is reported when send finishes.
				if (this.error == null) {
					decoder.decode(content, 0, content.length);
				}
			} catch (Exception ex) {
				this.error = ex;
			}
		}
	}

	@Override
	public void onStartTransfer(int messageType) {
		// Do Nothing
	}

	@Override
	public void onSslStatus(String name) {
		// Do Nothing
	}

	@Override
	public void onServerAuthentication(byte[] requestData, String requestName, String contentType, String transferCoding, boolean[] useOwnConnection) {
		// Do Nothing
	}

	@Override
	public void onDecodedChars(char[] content, int start, int length) throws Exception {
		// Text is dropped when no sink is set.
		if (listener != null) {
			listener.write(content, start, length);
		}
	}

	public void open() {
		connection.connect();
	}

	public void close() {
		connection.reset();
	}
}
