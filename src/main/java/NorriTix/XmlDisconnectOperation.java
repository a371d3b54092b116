package NorriTix;

/**
 * Disconnects an XML connection, which keeps the same state as a JSON one.
 */
public class XmlDisconnectOperation extends JsonDisconnectOperation {
}
