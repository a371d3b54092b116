package NorriTix;

/**
 * Stand-in for the web host's per-request context, under which a web server runs the scripts it
 * serves. A JDBC driver serves no HTTP request: the context there holds none.
 */
public class HttpContext {
    private static final HttpContext NONE = new HttpContext();

    public static HttpContext current() {
        return NONE;
    }

    /**
     * The request being served; null, as the driver serves none.
     */
    public HttpRequest2 getRequest() {
        return null;
    }
}
