/*
 * Receives the events of one response and streams its body either as raw bytes to a byte sink or,
 * decoded by charset, as characters to a writer, closing both when the response ends. Body bytes
 * reach handleData through onData or onFrame; the byte sink wins when configured, and otherwise a
 * CharsetStreamDecoder built with this handler turns them into characters that onChars writes out.
 * The charset comes from a Content-Type header, from the body itself, or from the configured
 * fallback. onResponseStatus gates everything through the accepting flag during authentication
 * rounds, status 1 from onStatus or onEnd closes the outputs, and the first failure is kept in
 * error. Most other listener events are ignored.
 */
package NorriTix;

import java.io.IOException;
import java.util.ArrayList;

import rssbus.RSBCancellation;
import rssbus.RSBException;

public class StreamResponseHandler
        implements ResultListener, StatusListener, DataListener, HeaderListener, SslListener, OperationListener, LogListener, ColumnSource, ProgressListener {
    /**
     * Transfer type that marks body bytes; handleData drops every other type.
     */
    public static final int DATA_EVENT = 1;
    private final CharSink writer;
    private final ByteSink transport;
    private final RSBCancellation cancellation;
    /**
     * Receives cancel when the cancellation reports cancelled.
     */
    private Transport listener;
    private final MetaLogger logger;
    private final int verbosity;
    /**
     * Bytes already copied into the verbosity-3 log, capped near 2,097,152 by logBuffer.
     */
    private int bufferedBytes = 0;
    private String logFile;
    private final ArrayList<String> logEntries;
    /**
     * Starts true. While it is false, data, chars, status, end, stop and frame events are dropped.
     * Only onResponseStatus changes it.
     */
    private boolean accepting = true;
    /**
     * Counts the 401 responses seen, and is never reset.
     */
    private int authAttempts = 0;
    private final AuthScheme authScheme;
    /**
     * The configured charset, which prepareDecoder uses when the body announces none or charsets
     * are ignored.
     */
    private final String fallbackData;
    private final boolean ignoreCharset;
    private String sslCertificate;
    /**
     * Null until a Content-Type header names a charset or the first body chunk takes the character
     * route. Once set it is reused for the rest of the body, though a later Content-Type header
     * replaces it.
     */
    private CharsetStreamDecoder decoder;
    private final ConnectionConfig settings;
    /**
     * Set once by close; afterwards handleData ignores all data and close does nothing.
     */
    protected boolean finished;
    /**
     * First failure from the byte sink or the decoder; once it is set, no further body bytes are
     * written or decoded.
     */
    public Exception error;


    public StreamResponseHandler(ConnectionConfig config) throws RSBException {
        this.settings = config;
        this.verbosity = StringUtils.toInt(config.getAttr("Verbosity"), 0);
        this.transport = config.getAltStream();
        this.fallbackData = config.getCharset();
        this.ignoreCharset = config.isOverrideCharset();
        this.logEntries = LogWriter.createEntries(config);
        this.authScheme = this.parseAuthScheme(config.getAttr("authscheme"));

        // An empty SSLClientCert falls back to SSLCert. If reading either attribute throws, both
        // the certificate and the log file become empty strings.
        try {
            this.sslCertificate = StringUtils.defaultIfEmpty(config.getAttr("SSLClientCert"), config.getAttr("SSLCert"));
            this.logFile = config.getAttr("Logfile");
        } catch (RSBException ex) {
            this.sslCertificate = "";
            this.logFile = "";
        }

        this.writer = config.getHandler();
        this.logger = config.getConnectionInfo();
        this.cancellation = config.getCancellation();
    }

    @Override
    public void onStatus(int status) {
        // Only status 1 ends the response, closing decoder, writer and sink normally; other values
        // are ignored.
        if (this.accepting && status == 1) {
            this.complete();
        }
    }

    @Override
    public void onData(int transferType, long offset, int size, byte[] value) {
        if (this.accepting) {
            // The size argument is not used, and the whole value array is handed on from index 0.
            this.handleData(transferType, offset, size, value, 0, value.length);
        }
    }

    public void handleData(int transferType, long offset, int size, byte[] value, int idx, int count) {
        if (this.accepting && !this.finished) {
            // Cancellation is checked before each chunk, and a chunk that arrives after
            // cancellation is dropped once the listener has been cancelled.
            if (this.cancellation != null && this.cancellation.isCancelled()) {
                this.listener.cancel();
            } else {
                if (transferType == DATA_EVENT) {
                    this.logBuffer(value, idx, count);
                    // A byte sink takes precedence: when present the bytes are copied raw and the
                    // writer is not used for them.
                    if (this.transport != null && this.error == null) {
                        this.writeToSink(value, idx, count);
                    } else if (this.writer != null && this.error == null) {
                        int len = count;
                        int[] pair = null;
                        // Only the first chunk that finds no decoder goes through prepareDecoder,
                        // so only that chunk can have leading charset bytes skipped; idx and len
                        // are replaced with the adjusted range.
                        if (this.decoder == null) {
                            pair = this.prepareDecoder(value, idx, len);
                            idx = pair[0];
                            len = pair[1];
                        }

                        try {
                            this.decoder.decode(value, idx, len);
                        } catch (Exception ex) {
                            // Later errors are dropped so the first cause is kept.
                            if (this.error == null) this.error = ex;
                        }
                    }
                }
            }
        }
    }

    /**
     * Target of decoded characters: each CharsetStreamDecoder here is built with this handler, and
     * its output is written to the writer while responses are accepted.
     */
    @Override
    public void onChars(char[] buffer, int offset, int length) throws Exception {
        if (this.accepting) {
            this.writer.write(buffer, offset, length);
        }
    }

    /**
     * Normal end; abort differs only in the flag passed to the decoder's close.
     */
    public void complete() {
        this.close(false);
    }

    public void abort() {
        this.close(true);
    }

    @Override
    public void onPayload(String requestId, boolean hasMore, long totalPages, String log) {
    }

    @Override
    public void onRedirect(int code, String location) {
    }

    @Override
    public void onBodyChunk(byte[] data, String encoding, String classification, String type, boolean[] filterable) {
        // filterable[0] is an in-out flag. It is checked only while still false, is set from the
        // client-certificate check, and stays false if that check throws.
        if (!filterable[0]) {
            try {
                filterable[0] = CryptoHelper.checkCertificate(this.sslCertificate, this.logFile, data, false);
            } catch (RSBException ex) {
            }
        }
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onFinish(int status) {
    }

    @Override
    public void onPart(String id, String metadata, boolean hasMore, long size, String type) {
    }

    @Override
    public void onError(int code, String log) {
        // Errors are written only when a Logfile was configured.
        if (!StringUtils.isNullOrEmpty(this.logFile)) {
            LogWriter.writeMessage(this.logFile, this.verbosity, code, log);
        }
    }

    @Override
    public void onWarning(int type, String message) {
    }

    @Override
    public void onTrace(String source, int depth, String log) {
    }

    @Override
    public void onResource(String requestId, String metadata, boolean hasMore, long totalPages, String log, boolean hasError) {
    }

    @Override
    public void onInfo(int type, String message) {
    }

    @Override
    public void onEnd(int transferType, String requestId, String message) {
        // An end event is treated as a status, so an end with transfer type 1 closes the response.
        if (this.accepting) {
            this.onStatus(transferType);
        }
    }

    @Override
    public void onRequest(int code, String method, String url, String body) {
    }

    @Override
    public void onHeaders(String[] headers) {
    }

    @Override
    public void onResult(String value, String type, String location, String[] values, boolean complete) {
    }

    @Override
    public void onCertificateInfo(byte[] data, String subject, String issuer, String status, String algorithm, String usage, boolean[] accepted) {
    }

    @Override
    public void onComment(String text) {
    }

    @Override
    public void onStop(int transferType, String requestId, String message) {
        // Routed to onFinish, which does nothing.
        if (this.accepting) {
            this.onFinish(transferType);
        }
    }

    @Override
    public void onFrame(int transferType, String requestId, String metadata, long offset, int frameType, byte[] data, boolean[] filterable) {
        // The frame's data goes through onData, which writes the whole array; frameType fills the
        // size slot that onData ignores.
        if (this.accepting) {
            this.onData(transferType, offset, frameType, data);
        }
    }

    @Override
    public void onHeader(String name, String value) {
        try {
            // Content-Type charsets are used unless charsets are overridden. Any exception while
            // parsing leaves no decoder, so the first body chunk picks one instead.
            if (StringUtils.equalsIgnoreCase(name, "Content-Type") && !this.ignoreCharset) {
                int index = value.indexOf("charset=");
                if (index >= 0) {
                    index += 8;
                    int index2 = value.indexOf(';', index);
                    int index3 = value.indexOf(' ', index);
                    String charset;
                    // The charset ends at whichever of ';' or ' ' comes first, or else runs to the
                    // end, trimmed; e.g. "text/html; charset=utf-8; x" gives "utf-8" and
                    // "text/plain; charset=latin1" gives "latin1".
                    if(index2 > 0 && (index3 < 0 || index2 < index3)) {
                        charset = value.substring(index, index2);
                    } else if(index3 > 0) {
                        charset = value.substring(index, index3);
                    } else {
                        charset = value.substring(index).trim();
                    }

                    this.decoder = new CharsetStreamDecoder(charset, this);
                }
            }
        } catch (Exception ex) {
            this.decoder = null;
        }
    }

    @Override
    public void onFlag(String name, boolean[] filterable) {
    }

    @Override
    public void onToken(String tokenType, String tokenText, String detail, String location, String message, boolean hasMore) {
    }

    @Override
    public void onResponseStatus(String version, int code, String description) {
        // Responses during an authentication handshake are skipped until the handshake has had its rounds
        if (code == 401) {
            // E.g. with Digest the first 401 keeps accepting false and the second sets it true;
            // with NTLM or Negotiate it turns true on the third 401. Other schemes and any non-401
            // status accept at once.
            ++this.authAttempts;
            if (this.authScheme == AuthScheme.DIGEST) {
                this.accepting = this.authAttempts > 1;
            } else if (this.authScheme == AuthScheme.NTLM || this.authScheme == AuthScheme.NEGOTIATE) {
                this.accepting = this.authAttempts > 2;
            } else {
                this.accepting = true;
            }
        } else {
            this.accepting = true;
        }
    }

    @Override
    public void onLog(int occurrences, String category, String location) {
        // Log entries are written only when a Logfile is configured, together with the settings
        // and the entry list made at construction.
        if (!StringUtils.isNullOrEmpty(this.logFile)) {
            LogWriter.writeEntry(this.settings, this.logEntries, this.logFile, occurrences, category, location);
        }
    }

    @Override
    public void onCounter(int type, long totalPages, long id, int parts) {
    }

    @Override
    public void onDetail(String value, String serverVersion, String totalPages, int tokenType, String query, long id, String type) {
    }

    @Override
    public void onCode(String value, String serverVersion, String totalPages, int tokenType) {
    }

    @Override
    public void onOption(String value, String serverVersion, String totalPages, String tokenType, String query, String id, String type, boolean explicit) {
    }

    @Override
    public void onSummary(String value, String serverVersion, String totalPages, long tokenType, String query, String id) {
    }

    @Override
    public void onNote(String value, String serverVersion, String totalPages, String tokenType) {
    }

    @Override
    public void onRange(int type, int totalPages, boolean[] filterable) {
    }

    @Override
    public void onPair(String key, String value) {
    }

    @Override
    public void onExtended(String value, String serverVersion, String totalPages, long tokenType, String query, String id, String line, String name, String orderBy, boolean ignoreConstraints, boolean ignoreMissing) {
    }

    @Override
    public void onDetailed(int value, String serverVersion, String totalPages, long tokenType, String query, String id, String line) {
    }

    @Override
    public void onKeyValue(String key, String value) {
    }

    @Override
    public void onFull(String value, String serverVersion, int totalPages, String tokenType, long query, String id, String line, String name, String orderBy, boolean ignoreConstraints, boolean ignoreMissing, int total) {
    }

    @Override
    public void onCounts(String value, int serverVersion, int totalPages) {
    }

    @Override
    public void onFlagged(String value, String serverVersion, String totalPages, boolean tokenType, int query) {
    }

    @Override
    public void onTagged(String value, String serverVersion, String totalPages, String tokenType, String query) {
    }

    @Override
    public void onLabel(String value) {
    }

    // DataListener's, ColumnSource's and ProgressListener's events, which no response reaches here.
    @Override
    public void onAttribute(int type, String value) {
    }

    @Override
    public void onElement(int type, String value) {
    }

    @Override
    public void onValue(int type, String value) {
    }

    @Override
    public void onBinary(byte[] data) {
    }

    @Override
    public void onChunk(byte[] data) {
    }

    @Override
    public void onConnectionStatus(String event, int code, String description) {
    }

    @Override
    public void onConnected(int code, String description) {
    }

    @Override
    public void onDisconnected(int code, String description) {
    }

    @Override
    public void onRedirect(String location, boolean[] accept) {
    }

    @Override
    public void onStartTransfer(int direction) {
    }

    @Override
    public void onEndTransfer(int direction) {
    }

    @Override
    public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    }

    @Override
    public void onSslStatus(String message) {
    }

    @Override
    public void onServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept) {
    }

    @Override
    public void reportChunk(byte[] t, String fileName, long dataPos, int dataLen) {
    }

    @Override
    public void reportRecord(String id, int modifiedCount, int record, String table, boolean[] flags) {
    }

    @Override
    public void reportRow(String[] columns, boolean[] flags) {
    }

    @Override
    public void reportColumns(int count, String[] flags) {
    }

    @Override
    public void reportFlags(int operation, boolean[] resultsFlags) {
    }

    @Override
    public void reportCode(int responseCode) {
    }

    /**
     * Must be called before a cancelled transfer delivers data, because handleData cancels through
     * this listener.
     */
    public void setListener(Transport listener) {
        this.listener = listener;
    }

    /**
     * Returns the charset TextContent.decodeText finds in data when success[0] is set, and the
     * fallback otherwise; offset[0] receives the byte count that prepareDecoder skips.
     */
    protected String decodeBody(byte[] data, String fallbackCharset, boolean[] success, int[] offset) {
        String contentEncoding = TextContent.decodeText(data, fallbackCharset, success, offset);
        return success[0] ? contentEncoding : fallbackCharset;
    }

    // Picks the charset from the data itself when possible and skips the bytes that announced it
    private int[] prepareDecoder(byte[] data, int idx, int count) {
        int length;
        // With charsets overridden, the configured charset is used and no bytes are skipped.
        if (this.ignoreCharset) {
            this.decoder = new CharsetStreamDecoder(this.fallbackData, this);
            length = count;
        } else {
            boolean[] ok = new boolean[1];
            int[] offset = new int[1];
            String charset = this.decodeBody(data, this.fallbackData, ok, offset);
            if (ok[0]) {
                // On detection, decoding starts at offset[0]; e.g. count 100 and offset 3 give idx
                // 3 and length 97.
                idx = offset[0];
                length = count - offset[0];
            } else {
                length = count;
            }

            this.decoder = new CharsetStreamDecoder(charset, this);
        }

        return new int[]{idx, length};
    }

    /**
     * An IOException is kept in error, which stops handleData from writing later chunks.
     */
    private void writeToSink(byte[] data, int idx, int count) {
        try {
            this.transport.write(data, idx, count);
        } catch (IOException ex) {
            this.error = ex;
        }

    }

    private void logBuffer(byte[] data, int idx, int count) {
        // Logs only at verbosity 3 or above with a logger present. The cap is checked before
        // adding, so the total can pass 2,097,152 by up to one array's length.
        if (this.bufferedBytes < 2097152 && this.logger != null && this.verbosity >= 3) {
            this.logger.log(3, "", "Current buffer data:");
            this.logger.log(3, "", StringUtils.bytesToString(data, idx, count));
            this.bufferedBytes += data.length;
        }

    }

    /**
     * Runs at most once because of finished. The decoder is closed before the writer it feeds, and
     * then the byte sink. Each close has its own try, so one failure does not skip the rest, and
     * those failures are not recorded in error.
     */
    private void close(boolean aborted) {
        if (!this.finished) {
            this.finished = true;

            try {
                if (this.decoder != null) {
                    this.decoder.close(aborted);
                }
            } catch (Exception ex) {
            }

            try {
                if (this.writer != null) {
                    this.writer.close();
                }
            } catch (Exception ex) {
            }

            try {
                if (this.transport != null) {
                    this.transport.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Matched case-insensitively against None, Basic, Digest, NTLM and Negotiate. Null, empty or
     * any other value gives UNKNOWN, which onResponseStatus treats like a scheme without extra
     * rounds.
     */
    private AuthScheme parseAuthScheme(String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            if (StringUtils.equalsIgnoreCase(value, "None")) {
                return AuthScheme.NONE;
            }

            if (StringUtils.equalsIgnoreCase(value, "Basic")) {
                return AuthScheme.BASIC;
            }

            if (StringUtils.equalsIgnoreCase(value, "Digest")) {
                return AuthScheme.DIGEST;
            }

            if (StringUtils.equalsIgnoreCase(value, "NTLM")) {
                return AuthScheme.NTLM;
            }

            if (StringUtils.equalsIgnoreCase(value, "Negotiate")) {
                return AuthScheme.NEGOTIATE;
            }
        }

        return AuthScheme.UNKNOWN;
    }

    private enum AuthScheme {
        NONE,
        BASIC,
        DIGEST,
        NTLM,
        NEGOTIATE,
        UNKNOWN
    }
}
