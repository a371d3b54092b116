package NorriTix;

/**
 * The options a connection is made with, as a ConnectionState gives them beside its properties.
 */
public interface ConnectionOptions {
}
