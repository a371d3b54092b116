/*
 * Provides FTP and FTPS storage by configuring an inner FtpSession from the connection config in
 * the constructor. Open and directory listing are then delegated to StorageHelper static methods,
 * which get the session and the lifecycle handler. Copy, move and upload always throw
 * ConnectorException. Release and cancel notify the lifecycle handler first, when there is one,
 * and only then disconnect or interrupt the session.
 */
package NorriTix;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * FTP and FTPS storage provider. Opening and listing go through the
 * {@link StorageHelper} static helpers.
 */
class FtpStorage implements Transport {

    private final FtpSession session;
    private final ConnectionConfig config;
    private final StreamResponseHandler lifecycle;

    FtpStorage(ConnectionConfig config, StreamResponseHandler lifecycle)
            throws RSBException {
        this.config = config;
        this.lifecycle = lifecycle;
        this.session = new FtpSession(config);
        this.session.setTransferMode(2);

        String server = config.getPropertyOr("host", "");
        this.session.setRemoteHost(server);
        // A missing port falls back to "21"; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException, so construction fails.
        int port = Integer.parseInt(config.getPropertyOr("port", "21"));
        this.session.setRemotePort(port);

        // Only a secure attribute equal to "true", ignoring case, sets the SSL start mode; any
        // other value leaves it untouched.
        String secure = config.getAttrOr("secure", "").toLowerCase();
        if ("true".equals(secure)) {
            this.session.setSslStartMode(0);
        }
        this.session.setUser(config.getAttr("user"));
        this.session.setPassword(config.getAttr("password"));
        // The timeout falls back to 60 when the config gives no Timeout attribute.
        this.session.setTimeout(config.getIntAttr("Timeout", 60));

        String sslMode = config.getAttr("SSLMode");
        if (!StringUtils.isNullOrEmpty(sslMode)) {
            // IMPLICIT is matched ignoring case, and 990 replaces whatever port was set above; the
            // SSLMode string itself is passed on unchanged for every non-empty value.
            if (StringUtils.equalsIgnoreCase(sslMode, "IMPLICIT")) {
                // implicit FTPS listens on port 990
                this.session.setRemotePort(990);
            }
            this.session.setSslMode(sslMode);
        }

        // The three StorageHelper calls cast the session to each helper interface that FtpSession
        // implements, and they run after host, port, credentials and SSL mode are in place.
        this.session.config("MaskSensitive=true");
        StorageHelper.configureSecurity((StorageHelper.SecureSession) this.session, config);
        StorageHelper.configureSession((StorageHelper.Session) this.session, config);
        StorageHelper.configureLogging((StorageHelper.LoggingSession) this.session, config);
    }

    // -------------------------------------------------------------------------
    //  Transport implementations
    // -------------------------------------------------------------------------

    @Override
    public void open(ListingEntry record) throws RSBException {
        StorageHelper.open(session, lifecycle, record);
    }

    @Override
    public ArrayList<ListingEntry> readAll(ListingEntry record) throws RSBException {
        // A failure whose description contains "directory not found" yields an empty list rather
        // than an error; any other failure is wrapped in ConnectorException.
        ArrayList<ListingEntry> emptyResult = new ArrayList<>();
        try {
            String remotePath = record.getPath();
            return StorageHelper.listEntries(session, config, lifecycle, remotePath);
        } catch (Exception e) {
            if (!StringUtils.describe(e).contains("directory not found"))
                throw new ConnectorException(e);
            return emptyResult;
        }
    }

    @Override
    public boolean isAvailable(ListingEntry record) {
        String path = record.getPath();
        // A non-empty relative path gets a leading slash, so "in/a.txt" becomes "/in/a.txt"; a
        // null or empty path is passed on as is.
        if (!StringUtils.isNullOrEmpty(path) && !path.startsWith("/")) path = "/" + path;
        boolean openFile = false;
        // Each check's failure is logged rather than thrown, so both checks always run and the
        // path counts as available if it is either a file or a directory.
        try {
            session.checkFile(path);
            openFile = true;
        } catch (Exception io) {
            ConnectionStrings.logException(
                    config.getConnectionInfo(), io);
        }
        boolean openDir = false;
        try {
            session.checkDirectory(path);
            openDir = true;
        } catch (Exception io) {
            ConnectionStrings.logException(
                    config.getConnectionInfo(), io);
        }
        return openFile || openDir;
    }

    @Override
    public void copy(ListingEntry source, ListingEntry target) throws RSBException {
        throw new ConnectorException(
                "The 'COPY' operation is not supported for this storage.");
    }

    @Override
    public void move(ListingEntry source, ListingEntry target) throws RSBException {
        throw new ConnectorException(
                "The 'MOVE' operation is not supported for this storage.");
    }

    @Override
    public void upload(ListingEntry record, InputStream stream)
            throws RSBException {
        throw new ConnectorException(
                "The 'UPLOAD' operation is not supported for this storage.");
    }

    @Override
    public void release() {
        // Completion is signalled to the lifecycle before disconnecting; cancel below does the
        // same with abort before interrupt.
        if (lifecycle != null)
            lifecycle.complete();
        session.disconnect();
    }

    @Override
    public void cancel() {
        if (lifecycle != null)
            lifecycle.abort();
        session.interrupt();
    }

    // -------------------------------------------------------------------------
    //  Protocol descriptor
    // -------------------------------------------------------------------------

    public static ProviderType[] supportedProtocols() {
        return new ProviderType[]{
            ProviderType.FTP, ProviderType.FTPS
        };
    }

    // -------------------------------------------------------------------------
    //  FTP session
    // -------------------------------------------------------------------------

    /**
     * FTP client that forwards certificate and log callbacks to a
     * {@link SessionListener} when one is set.
     */
    class FtpSession extends FtpClient implements StorageHelper.Session, StorageHelper.SecureSession,
        StorageHelper.LoggingSession, StorageHelper.StreamSession {

        /**
         * These three values are read once when the session is built; a non-empty SSLServerCert
         * takes precedence over SSLCert.
         */
        private final String sslCert;
        private final String logFile;
        private final int verbosity;
        private SessionListener delegate;

        public FtpSession(ConnectionConfig config)
                throws RSBException {
            sslCert = StringUtils.defaultIfEmpty(
                    config.getAttr("SSLServerCert"),
                    config.getAttr("SSLCert"));
            logFile = config.getAttr("Logfile");
            // Verbosity falls back to -1 when StringUtils.toInt cannot supply a value.
            verbosity = StringUtils.toInt(
                    config.getAttr("Verbosity"), -1);
        }

        @Override
        public void setDelegate(Object obj) {
            // The cast throws ClassCastException for an object that is not a SessionListener. The
            // listener is kept here so the certificate and log callbacks can forward to it.
            delegate = (SessionListener) obj;
            super.setDelegate(delegate);
        }

        @Override
        public void release() {
            super.releaseResources();
        }

        @Override
        public void verifyCertificate(byte[] encoded,
                                      String expiration, String serialNumber,
                                      String issuer, boolean[] chainInfo) {
            // With a listener set, the listener alone handles the certificate. Otherwise the
            // stored certificate check runs only while chainInfo[0] is still false, and its result
            // is written back into chainInfo[0].
            if (delegate != null) {
                delegate.onCertificate(encoded, expiration,
                        serialNumber, issuer, chainInfo);
            } else if (!chainInfo[0]) {
                try {
                    chainInfo[0] = AttachmentWriter.verifyServerCert(
                            sslCert, logFile, encoded, false);
                } catch (RSBException rse) {
                }
            }
        }

        @Override
        public void logMessage(int level, String msg) {
            // Messages go to the listener if one is set, else to the log file; with neither, the
            // message is dropped.
            if (delegate != null) {
                delegate.onLog(level, msg);
            } else if (!StringUtils.isNullOrEmpty(logFile)) {
                LogWriter.writeMessage(logFile, verbosity, level, msg);
            }
        }

        @Override
        public String describe(int statusCode) {
            return null;
        }

        @Override
        public void setOutputStream(OutputStream target) {
            super.setOutputStream(target);
        }

        @Override
        public void setInputStream(InputStream source) {
            super.setInputStream(source);
        }

    }
}
