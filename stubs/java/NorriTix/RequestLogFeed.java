package NorriTix;

/**
 * Stand-in for the web server's request log entry: the statistics of one request (status,
 * method, table, time, user ...) that an operation hands the server's request log feed
 * (appSetAPIRequestLogs) through RSBContext.getFeed. The driver keeps no request log.
 */
public class RequestLogFeed extends ItemImpl {
    public RequestLogFeed(AttributeSet stats) {
        super(stats);
    }
}
