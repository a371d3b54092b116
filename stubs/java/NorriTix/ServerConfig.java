package NorriTix;

/**
 * Stand-in for the web server's configuration of which the script runtime reads the settings
 * resource: the script that keeps the server's settings (_settings). The driver configures none.
 */
public class ServerConfig {
    /**
     * The path of the settings script, or null when there is none.
     */
    public static String settingsResource;
}
