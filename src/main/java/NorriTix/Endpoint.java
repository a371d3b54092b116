package NorriTix;

/**
 * A MySQL account: user and host, written 'user'@'host'. The host "*" stands for any host, written '%'.
 */
public class Endpoint {
    private final String user;
    private final String host;

    public Endpoint(String user, String host) {
        this.user = user;
        this.host = host;
    }

    @Override
    public String toString() {
        return "'" + user.replace("'", "''") + "'@'" + ("*".equals(host) ? "%" : host).replace("'", "''") + "'";
    }
}
