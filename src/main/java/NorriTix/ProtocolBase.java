package NorriTix;

/**
 * The base of a protocol's constant key names (ConstantsBase holds WebHDFS's).
 */
public class ProtocolBase {
}
