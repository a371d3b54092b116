/*
 * Unchecked wrapper for an ArchiveException that keeps its message, cause and numeric code.
 */
package NorriTix;

public class ConnectionException extends RuntimeException {

    private int errorCode;

    public ConnectionException(ArchiveException exc) {
        super(exc.getMessage(), exc);
        this.errorCode = exc.getCode();
    }

    public int getErrorCode(){
        return errorCode;
    }
}
