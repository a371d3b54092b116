package NorriTix;

/**
 * Stand-in for the web host's per-request context, under which a web server runs the scripts it
 * serves. A JDBC driver serves no HTTP request and signs in no web user: the context there holds
 * neither a request nor a user, and so no HTTP session, and its response goes to no client.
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

    /**
     * The response to the request; the driver sends none, so the status set on it goes nowhere.
     */
    public Response getResponse() {
        return status -> { };
    }

    /**
     * The web host's HTTP response, of which operations set the status.
     */
    public interface Response {
        void setStatus(int status);
    }

    /**
     * The user signed in to the request; null, as the driver signs in none.
     */
    public static UserInfo getCurrentUser() {
        return null;
    }

    /**
     * The user whose HTTP session the request belongs to; null, as the driver has no session.
     */
    public static UserInfo getUserInfo() {
        return null;
    }

    /**
     * The web host's user: a name and the HTTP session of the user's requests.
     */
    public interface UserInfo {
        String getName();

        Session getSession();
    }

    /**
     * The web host's HTTP session: values kept between the requests of one user.
     */
    public interface Session {
        String getAttribute(String name);

        String[] getAttributeNames();

        void setAttribute(String name, String value);
    }
}
