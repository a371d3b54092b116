package NorriTix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the web host's HTTP request, of which file:Receive reads the body.
 */
public interface HttpRequest2 {
    InputStream getInputStream() throws IOException;
}
