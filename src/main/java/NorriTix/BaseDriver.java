package NorriTix;

/**
 * The base of the product's JDBC driver classes.
 */
public abstract class BaseDriver {
}
