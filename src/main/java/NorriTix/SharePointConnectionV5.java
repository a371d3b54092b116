package NorriTix;

/**
 * A SharePoint web-service client set up by SharePointConnectorUtils; its service's own calls
 * join when the operations that make them come into the build.
 */
public class SharePointConnectionV5 extends SharePointClient {
}
