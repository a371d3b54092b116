package NorriTix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the web host's HTTP request, of which file:Receive reads the body and the OData
 * operation the address, headers, URL, path and length.
 */
public interface HttpRequest2 {
    InputStream getInputStream() throws IOException;

    String getRemoteAddress();

    String getHeader(String name);

    String[] getHeaderValues(String name);

    /**
     * The resource the request names, such as the script of the service.
     */
    String getResource();

    String getUrl();

    /**
     * The part of the path after the resource, such as /Orders(1).
     */
    String getPathInfo();

    long getContentLength();
}
