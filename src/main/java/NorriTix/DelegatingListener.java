package NorriTix;

/**
 * Forwards every callback unchanged, with the same arguments in the same order, to the matching
 * fire method of the session. Nothing is filtered or reordered here.
 */
public class DelegatingListener implements ColumnSource {

    private HttpSession session;
    
    /**
     * The session is used on every callback without a null check, so it must not be null.
     */
    public DelegatingListener(HttpSession session) {
        this.session = session;
    }
    
    @Override
    public void onError(int percent, String page)
    {
        session.fireError(percent, page);
    }

    @Override
    public void onConnectionStatus(String section, int level, String text)
    {
        session.fireConnectionStatus(section, level, text);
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
    public void onHeader(String host, String auth)
    {
        session.fireHeader(host, auth);
    }

    @Override
    public void onRedirect(String path, boolean[] opts)
    {
        session.fireRedirect(path, opts);
    }

    @Override
    public void onCertificateInfo(String status, String info, String fingerprint, String certData, String cn, boolean many)
    {
        session.fireCertificateInfo(status, info, fingerprint, certData, cn, many);
    }

    @Override
    public void onCertificateStatus(String cert, int flag, String algorithm)
    {
        session.fireCertificateStatus(cert, flag, algorithm);
    }

    @Override
    public void onStartTransfer(int flags)
    {
        session.fireStartTransfer(flags);
    }

    @Override
    public void onEndTransfer(int offset)
    {
        session.fireEndTransfer(offset);
    }

    /**
     * The byte array is handed on as it is, so the session sees the caller's own array.
     */
    @Override
    public void onTransfer(int offset, long length, int rangeLength, byte[] other)
    {
        session.fireTransfer(offset, length, rangeLength, other);
    }

    @Override
    public void onSslStatus(String info)
    {
        session.fireSslStatus(info);
    }

    /**
     * The boolean array is passed through unchanged, so a value the session sets in it reaches the
     * original caller.
     */
    @Override
    public void onServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept)
    {
        session.fireServerAuthentication(certEncoded, subject, issuer, status, accept);
    }

    @Override
    public void onLog(int level, String message, String logType)
    {
        session.fireLog(level,message,logType);
    }

}
