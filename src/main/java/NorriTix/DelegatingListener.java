/*
 * Forwards every ColumnSource event callback to the fire method of the same name on the
 * HttpSession given at construction, passing the arguments through unchanged. It holds no state
 * besides that session and filters nothing. The session therefore receives events in the order the
 * callbacks are invoked, on the caller's thread.
 */
package NorriTix;

public class DelegatingListener implements ColumnSource {

    /**
     * Not checked for null; with a null session, every callback throws NullPointerException.
     */
    private HttpSession session;
    
    public DelegatingListener(HttpSession session) {
        this.session = session;
    }
    
    @Override
    public void onError(int code, String description)
    {
        session.fireError(code, description);
    }

    @Override
    public void onConnectionStatus(String event, int code, String description)
    {
        session.fireConnectionStatus(event, code, description);
    }

    @Override
    public void onConnected(int code, String description)
    {
        session.fireConnected(code, description);
    }

    @Override
    public void onDisconnected(int code, String description)
    {
        session.fireDisconnected(code, description);
    }

    @Override
    public void onHeader(String name, String value)
    {
        session.fireHeader(name, value);
    }

    @Override
    public void onRedirect(String location, boolean[] accept)
    {
        // The same accept array is passed on, so any element the session sets is visible to
        // whoever called onRedirect.
        session.fireRedirect(location, accept);
    }

    @Override
    public void onCertificateInfo(String status, String info, String fingerprint, String certData, String subject, boolean valid)
    {
        session.fireCertificateInfo(status, info, fingerprint, certData, subject, valid);
    }

    @Override
    public void onCertificateStatus(String cert, int flag, String algorithm)
    {
        session.fireCertificateStatus(cert, flag, algorithm);
    }

    @Override
    public void onStartTransfer(int direction)
    {
        session.fireStartTransfer(direction);
    }

    @Override
    public void onEndTransfer(int direction)
    {
        session.fireEndTransfer(direction);
    }

    @Override
    public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text)
    {
        session.fireTransfer(direction, bytesTransferred, percentDone, text);
    }

    @Override
    public void onSslStatus(String message)
    {
        session.fireSslStatus(message);
    }

    @Override
    public void onServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept)
    {
        // As with onRedirect, the caller's accept array is shared, so a decision the session
        // writes into it reaches the caller.
        session.fireServerAuthentication(certEncoded, subject, issuer, status, accept);
    }

    @Override
    public void onLog(int level, String message, String logType)
    {
        // Arguments keep their order: level, then message, then log type.
        session.fireLog(level,message,logType);
    }

}
