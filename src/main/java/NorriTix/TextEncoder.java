/*
 * Exposes an EncoderCore through unchecked methods. It holds the core and an optional status
 * listener. Each setter, and each action that can fail, forwards to the core and rethrows its
 * checked ArchiveException as an unchecked ConnectionException. Plain getters return the core's
 * value directly. The encoding is an int code from 0 to 16, which getEncodingName and
 * setEncodingName translate to and from the constant names. The core is given this object, so its
 * status callbacks can reach the listener through report and reportCode.
 */
package NorriTix;

import java.io.InputStream;
import java.io.OutputStream;

public class TextEncoder implements StatusListener
{
    /**
     * Format codes stored in the core; they are the values accepted by setEncodingCode and mapped
     * by the name methods.
     */
    public static final int UUENCODE = 0;
    public static final int BASE_64 = 1;
    public static final int QP = 2;
    public static final int URL = 3;
    public static final int JIS = 4;
    public static final int YENCODE = 5;
    public static final int MD5HASH = 6;
    public static final int SHA1HASH = 7;
    public static final int HEX = 8;
    public static final int HTML = 9;
    public static final int HMAC = 10;
    public static final int UTF8 = 11;
    public static final int UTF7 = 12;
    public static final int BASE_32 = 13;
    public static final int BASE_64URL = 14;
    public static final int SHA256HASH = 15;
    public static final int PUNYCODE = 16;
    /**
     * Created once in the constructor. Every accessor below delegates to it.
     */
    private EncoderCore coder;
    /**
     * May be null. Status events are dropped while it is.
     */
    private StatusListener listener;
    
    public TextEncoder() {
        this(null);
    }
    
    public TextEncoder(final StatusListener parameterSetter) {
        this(parameterSetter, null);
    }
    
    /**
     * The core receives this object, and as its second argument either o or, when o is null, this
     * object again.
     */
    public TextEncoder(final StatusListener parameterSetter, final Object o) {
        this.coder = null;
        this.listener = null;
        this.listener = parameterSetter;
        try {
            this.coder = new EncoderCore(this, (o == null) ? this : o);
            // The initializing flag is raised only while the defaults are applied. It is lowered
            // after the try, so it is cleared even when a default setter throws the
            // ArchiveException that is swallowed here.
            this.coder.initializing = true;
            this.coder.setAutoReset(false);
            this.coder.setCharsetName("");
            this.coder.setSourceName("");
            this.coder.setLineEnd("");
            // Format 0 is UUENCODE, so a new encoder starts in that mode.
            this.coder.setFormat(0);
            this.coder.setFileName("0755");
            this.coder.setStrict(false);
            this.coder.setLevel(1);
        }
        catch (ArchiveException ex) {}
        this.coder.initializing = false;
    }
    
    /**
     * Replaces the listener; null stops forwarding of status events.
     */
    public void setListener(final StatusListener listener) {
        this.listener = listener;
    }
    
    public byte[] getData() {
        return this.coder.getInputData();
    }
    
    public void setData(final byte[] array) {
        try {
            // The array is cloned, so later changes the caller makes to it do not reach the core.
            // Null is passed through as null.
            this.coder.setInputData((array != null) ? (array.clone()) : null);
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public void setData(final byte[] array, final int n, final int n2) {
        try {
            // Only the range of the array selected by n and n2 is copied into the core.
            this.coder.setInputData(ByteUtils.copyOfRange(array, n, n2));
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public void setText(final String s) {
        try {
            // The text is converted with the core's charset at call time; changing the charset
            // later does not re-encode data already set.
            this.coder.setInputData(ByteUtils.toBytes(s, this.coder.getCharset()));
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public String getCharsetName() {
        return this.coder.getCharsetName();
    }
    
    public void setCharsetName(final String s) {
        try {
            this.coder.setCharsetName(s);
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public byte[] getOutput() {
        return this.coder.getOutputData();
    }
    
    public void setOutput(final byte[] array) {
        try {
            // Cloned like the input data, so the caller keeps sole control of its array.
            this.coder.setOutputData((array != null) ? (array.clone()) : null);
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public void setOutput(final byte[] array, final int n, final int n2) {
        try {
            this.coder.setOutputData(ByteUtils.copyOfRange(array, n, n2));
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public void setOutputText(final String s) {
        try {
            // Uses the core's current charset, just as setText does for input.
            this.coder.setOutputData(ByteUtils.toBytes(s, this.coder.getCharset()));
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public String getSourceName() {
        return this.coder.getSourceName();
    }
    
    public void setSourceName(final String s) {
        try {
            this.coder.setSourceName(s);
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public int getLineLength() {
        return this.coder.getLineLength();
    }
    
    public String getLineEnd() {
        return this.coder.getLineEnd();
    }
    
    public void setLineEnd(final String s) {
        try {
            this.coder.setLineEnd(s);
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public int getEncodingCode() {
        return this.coder.getFormat();
    }
    
    /**
     * Maps the core's code to its constant name, so 13 gives "BASE_32". A code outside 0 to 16
     * raises ArchiveException, which reaches the caller as ConnectionException.
     */
    public String getEncodingName() {
        try {
            final int encodingCode = this.getEncodingCode();
            switch (encodingCode) {
                case 0: {
                    return "UUENCODE";
                }
                case 1: {
                    return "BASE_64";
                }
                case 2: {
                    return "QP";
                }
                case 3: {
                    return "URL";
                }
                case 4: {
                    return "JIS";
                }
                case 5: {
                    return "YENCODE";
                }
                case 6: {
                    return "MD5HASH";
                }
                case 7: {
                    return "SHA1HASH";
                }
                case 8: {
                    return "HEX";
                }
                case 9: {
                    return "HTML";
                }
                case 10: {
                    return "HMAC";
                }
                case 11: {
                    return "UTF8";
                }
                case 12: {
                    return "UTF7";
                }
                case 13: {
                    return "BASE_32";
                }
                case 14: {
                    return "BASE_64URL";
                }
                case 15: {
                    return "SHA256HASH";
                }
                case 16: {
                    return "PUNYCODE";
                }
                default: {
                    throw new ArchiveException("The Enum value '" + encodingCode + "' is invalid.");
                }
            }
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    /**
     * No range check here; whether a code is valid is decided by the core.
     */
    public void setEncodingCode(final int n) {
        try {
            this.coder.setFormat(n);
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    /**
     * Name matching ignores case, so "sha256hash" selects code 15. Null or an unknown name is
     * rejected, and the error surfaces as ConnectionException.
     */
    public void setEncodingName(final String str) {
        try {
            if (str == null) {
                throw new ArchiveException("The Enum string value can't be null.");
            }
            if (str.equalsIgnoreCase("UUENCODE")) {
                this.setEncodingCode(0);
            }
            else if (str.equalsIgnoreCase("BASE_64")) {
                this.setEncodingCode(1);
            }
            else if (str.equalsIgnoreCase("QP")) {
                this.setEncodingCode(2);
            }
            else if (str.equalsIgnoreCase("URL")) {
                this.setEncodingCode(3);
            }
            else if (str.equalsIgnoreCase("JIS")) {
                this.setEncodingCode(4);
            }
            else if (str.equalsIgnoreCase("YENCODE")) {
                this.setEncodingCode(5);
            }
            else if (str.equalsIgnoreCase("MD5HASH")) {
                this.setEncodingCode(6);
            }
            else if (str.equalsIgnoreCase("SHA1HASH")) {
                this.setEncodingCode(7);
            }
            else if (str.equalsIgnoreCase("HEX")) {
                this.setEncodingCode(8);
            }
            else if (str.equalsIgnoreCase("HTML")) {
                this.setEncodingCode(9);
            }
            else if (str.equalsIgnoreCase("HMAC")) {
                this.setEncodingCode(10);
            }
            else if (str.equalsIgnoreCase("UTF8")) {
                this.setEncodingCode(11);
            }
            else if (str.equalsIgnoreCase("UTF7")) {
                this.setEncodingCode(12);
            }
            else if (str.equalsIgnoreCase("BASE_32")) {
                this.setEncodingCode(13);
            }
            else if (str.equalsIgnoreCase("BASE_64URL")) {
                this.setEncodingCode(14);
            }
            else if (str.equalsIgnoreCase("SHA256HASH")) {
                this.setEncodingCode(15);
            }
            else {
                // Last branch: anything that is not PUNYCODE has matched no name and is refused.
                if (!str.equalsIgnoreCase("PUNYCODE")) {
                    throw new ArchiveException("The Enum string value '" + str + "' is invalid.");
                }
                this.setEncodingCode(16);
            }
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public String getFileName() {
        return this.coder.getFileName();
    }
    
    public void setFileName(final String s) {
        try {
            this.coder.setFileName(s);
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public boolean isStrict() {
        return this.coder.isStrict();
    }
    
    public void setStrict(final boolean b) {
        try {
            this.coder.setStrict(b);
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public int getLevel() {
        return this.coder.getLevel();
    }
    
    public void setLevel(final int n) {
        try {
            this.coder.setLevel(n);
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public String lookupValue(final String s) {
        try {
            return this.coder.lookupValue(s);
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    /**
     * Each action here only forwards to the core and wraps its checked failure the same way.
     */
    public void reset() {
        try {
            this.coder.reset();
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public void flushBuffer() {
        try {
            this.coder.flushBuffer();
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public void processAll() {
        try {
            this.coder.processAll();
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public void finish() {
        try {
            this.coder.finish();
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public void readFrom(final InputStream inputStream) {
        try {
            this.coder.readFrom(inputStream);
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    public void writeTo(final OutputStream outputStream) {
        try {
            this.coder.writeTo(outputStream);
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    /**
     * The null check allows close after a constructor in which the core was never created.
     */
    public void close() {
        try {
            if (this.coder != null) {
                this.coder.dispose();
            }
        }
        catch (ArchiveException ex) {
            throw new ConnectionException(ex);
        }
    }
    
    /**
     * Forwards only when a listener is set; otherwise the event is silently dropped.
     */
    public void report(final int code, final String message) {
        if (this.listener != null) {
            this.listener.report(code, message);
        }
    }
    
    @Override
    public void reportCode(final int code) {
        // Same forwarding rule as report: no listener means no delivery.
        if (this.listener != null) {
            this.listener.reportCode(code);
        }
    }
}
