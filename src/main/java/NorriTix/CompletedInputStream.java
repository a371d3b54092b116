package NorriTix;

import java.io.InputStream;

/**
 * A stream its owner closes: writeStream leaves it open once it has read it to its end.
 */
abstract class CompletedInputStream extends InputStream {
}
