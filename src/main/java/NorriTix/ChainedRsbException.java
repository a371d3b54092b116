/*
 * Passes source, message and cause unchanged to RSBException's three-argument constructor.
 */
package NorriTix;

import rssbus.RSBException;

public class ChainedRsbException extends RSBException {
    public ChainedRsbException(String source, String message, Throwable throwable) {
        super(source, message, throwable);
    }
}
