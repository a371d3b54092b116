/*
 * Forwards connection events to the remoting service passed in. Connects and incoming data mark
 * the host open, and disconnects mark it closed. Connects, disconnects, errors, status and log
 * events are logged through message templates, where {0} and {1} take the array entries.
 */
package NorriTix;

class ConnectionEventHandler implements ConnectionListener{
			
	private RemotingServiceBase _remoting;
	
	public ConnectionEventHandler(RemotingServiceBase remoting){
		_remoting = remoting;
	}

	@Override
	public void onConnected(String host, int port, String msg) {
		_remoting.setClosed(host, false);
		_remoting.logInfo(host, port, "[{0}] Connected ({1})",
				new String[]{host, msg});
	}

	@Override
	public void onDisconnected(String host, int port, String msg) {
		_remoting.setClosed(host, true);
		_remoting.logInfo(host, port, "[{0}] Disconnected ({1})",
				new String[]{host, msg});
	}

	@Override
	public void onError(String host, int port, String msg) {
		_remoting.logError(host, port, "[{0}] Error ({1})",
				new String[]{host, msg});
	}

	@Override
	public void onVerify(String host, byte[] ip, String agent, String data, String mac,
			boolean[] accept) {
		// The verdict the caller gives on the peer's certificate stands.
	}

	@Override
	public void onConnectionRequest(String host, int port, boolean[] stop) {		
		// The port is turned into a string for the message, and the stop flag is left as the
		// caller set it.
		_remoting.logMessage(LocalizedMessages3.formatMessage(LocalizedMessages3.INCOMING_CONNECTION_MSG, new Object[]{host, "" + port}));		
	}

	@Override
	public void onData(String host, byte[] data) {
		_remoting.setClosed(host, false);
	}

	@Override
	public void onDataChunk(String host, byte[] buffer, int offset, int count) {
		_remoting.setClosed(host, false);
	}

	@Override
	public void onStatus(String host, int code, String text, String output) {
		// The output text takes the host position and the status code takes the port position of
		// the log call.
		_remoting.logInfo(output, code,
				"statusCode {0}, {1}",
				new String[]{code + "", text});
	}

	@Override
	public void onLog(Object param, String msg) {
		// param must be a String or null, or the cast throws.
		_remoting.logInfo((String) param, 0, "{0}", new String[]{msg});		
	}
}
